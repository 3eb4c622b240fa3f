package org.zensaria.library.local.metadata.extractor.embedded;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.codecs.h264.io.model.NALUnit;
import org.jcodec.codecs.h264.io.model.NALUnitType;
import org.jcodec.codecs.h264.io.model.SeqParameterSet;
import org.zensaria.dlna.H264Profile;

/**
 * Class for parsing AVC header data. Method parse needs to be called to actually read the info
 */
public class AVCHeader {
	private byte[] buffer;
	private Integer profile;
	private Integer level;
	private Integer refFrames;
	private boolean constrained;

	public AVCHeader(byte[] buffer) {
		this.buffer = buffer;
	}

	/**
	 * Reads profile, level and reference frames from the first SPS NAL unit
	 */
	public void parse() throws IOException {
		ByteBuffer buf = ByteBuffer.wrap(buffer);
		ByteBuffer nal;
		// Only the first SPS unit is used; the loop stops there. If there is no SPS, every field
		// stays null and the getters return null.
		while ((nal = H264Utils.nextNALUnit(buf)) != null) {
			NALUnit nalUnit = NALUnit.read(nal);
			if (nalUnit.type != NALUnitType.SPS) {
				continue;
			}
			SeqParameterSet param = SeqParameterSet.read(nal);
			profile = param.profileIdc;
			level = param.levelIdc;
			refFrames = param.numRefFrames;
			// constraintSet1Flag is passed with profileIdc to H264Profile.getByCode.
			constrained = param.constraintSet1Flag;
			break;
		}
	}

	public H264Profile getProfile() {
		return (profile != null) ? H264Profile.getByCode(profile, constrained) : null;
	}

	public String getLevel() {
		// level_idc holds ten times the level. For example, 41 gives "4.1" and 30 gives "3",
		// because the minimum fraction digits is 0.
		return (level != null) ? convertLevelToString(level / 10f) : null;
	}

	public Integer getRefFrames() {
		return refFrames;
	}

	private String convertLevelToString(float level) {
		// Locale.ENGLISH keeps the decimal separator a dot whatever the default locale is.
		NumberFormat df = DecimalFormat.getInstance(Locale.ENGLISH);
		df.setMinimumFractionDigits(0);
		df.setMaximumFractionDigits(1);
		return df.format(level);
	}

}
