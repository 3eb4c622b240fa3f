package org.zensaria.library.local.metadata.extractor.embedded;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import org.zensaria.dlna.H264Profile;
import org.zensaria.library.local.metadata.extractor.embedded.h264.AnnexBNALUnitReader;
import org.zensaria.library.local.metadata.extractor.embedded.h264.BufferWrapper;
import org.zensaria.library.local.metadata.extractor.embedded.h264.BufferWrapperImpl;
import org.zensaria.library.local.metadata.extractor.embedded.h264.NALUnit;
import org.zensaria.library.local.metadata.extractor.embedded.h264.NALUnitType;
import org.zensaria.library.local.metadata.extractor.embedded.h264.SeqParameterSet;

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
		BufferWrapper ibw = new BufferWrapperImpl(buffer);
		AnnexBNALUnitReader nalUnitReader = new AnnexBNALUnitReader(ibw);
		BufferWrapper nal;
		// Only the first SPS unit is used; the loop stops there. If there is no SPS, every field
		// stays null and the getters return null.
		while ((nal = nalUnitReader.nextNALUnit()) != null) {
			NALUnit nalUnit = NALUnit.read(nal);
			if (nalUnit.type != NALUnitType.SPS) {
				continue;
			}
			SeqParameterSet param = SeqParameterSet.read(nal);
			profile = param.profile_idc;
			level = param.level_idc;
			refFrames = param.num_ref_frames;
			// constraint_set_1_flag is passed with profile_idc to H264Profile.getByCode.
			constrained = param.constraint_set_1_flag;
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
