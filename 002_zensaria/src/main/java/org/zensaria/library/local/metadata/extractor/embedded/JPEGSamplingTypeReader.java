/*
 * Finds the frame header (SOFn segment) of a JPEG stream with Apache Commons Imaging and derives
 * the chroma subsampling from the sampling factors of its components. The first frame header found
 * is used, and its mode is wrapped in JpegImageParams. The result is UNKNOWN when no frame header
 * is found or when the factors fit no known pattern.
 */
package org.zensaria.library.local.metadata.extractor.embedded;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.imaging.ImageReadException;
import org.apache.commons.imaging.common.bytesource.ByteSourceInputStream;
import org.apache.commons.imaging.formats.jpeg.JpegConstants;
import org.apache.commons.imaging.formats.jpeg.JpegImageParser;
import org.apache.commons.imaging.formats.jpeg.segments.Segment;
import org.apache.commons.imaging.formats.jpeg.segments.SofnSegment;
import org.zensaria.dlna.SamplingMode;

/**
 * Reads the chroma subsampling of a JPEG image from its frame header (SOFn segment).
 */
public class JPEGSamplingTypeReader {

	/**
	 * Markers SOF4, SOF8 and SOF12 are missing because in the JPEG standard those codes are not
	 * frame headers.
	 */
	private static final int[] SOF_MARKERS = new int[] { JpegConstants.SOF0_MARKER, JpegConstants.SOF1_MARKER,
			JpegConstants.SOF2_MARKER, JpegConstants.SOF3_MARKER, JpegConstants.SOF5_MARKER, JpegConstants.SOF6_MARKER,
			JpegConstants.SOF7_MARKER, JpegConstants.SOF9_MARKER, JpegConstants.SOF10_MARKER,
			JpegConstants.SOF11_MARKER, JpegConstants.SOF13_MARKER, JpegConstants.SOF14_MARKER,
			JpegConstants.SOF15_MARKER };

	public static JpegImageParams getJpegImageData(InputStream is, String fileName) throws ImageReadException, IOException {
		// Only segments whose markers are in the list above are returned, so any segment found is
		// a frame header.
		List<Segment> segments = new JpegImageParser().readSegments(new ByteSourceInputStream(is, fileName), SOF_MARKERS, true);
		if (segments.isEmpty()) {
			return new JpegImageParams(SamplingMode.UNKNOWN);
		}
		// The cast relies on only frame-header markers having been requested.
		SofnSegment sof = (SofnSegment) segments.get(0);
		return new JpegImageParams(getSamplingMode(sof));
	}

	/**
	 * The mode follows from how many luma samples share one chroma sample: 2x2 is 4:2:0, 2x1 is 4:2:2
	 * and 1x1 is 4:4:4 (encoders differ in the factors they write, e.g. Y 2x2 with chroma 1x2 for
	 * 4:2:2). Anything else, including grayscale images, is UNKNOWN.
	 */
	private static SamplingMode getSamplingMode(SofnSegment sof) {
		// A YCbCr image needs three components; one-component grayscale images fall through to
		// UNKNOWN.
		if (sof.numberOfComponents != 3) {
			return SamplingMode.UNKNOWN;
		}
		SofnSegment.Component y = sof.getComponents(0);
		SofnSegment.Component cb = sof.getComponents(1);
		SofnSegment.Component cr = sof.getComponents(2);
		// Cb and Cr must share their factors, and the luma factors must divide evenly by them: Y
		// 3x1 with chroma 2x1 gives a remainder of 1 and is UNKNOWN.
		if (cb.horizontalSamplingFactor != cr.horizontalSamplingFactor || cb.verticalSamplingFactor != cr.verticalSamplingFactor
				|| y.horizontalSamplingFactor % cb.horizontalSamplingFactor != 0 || y.verticalSamplingFactor % cb.verticalSamplingFactor != 0) {
			return SamplingMode.UNKNOWN;
		}
		// Luma factor divided by chroma factor in each direction: Y 2x2 with chroma 1x1 gives 2
		// and 2, which is 4:2:0, and Y 2x1 with chroma 1x1 gives 2 and 1, which is 4:2:2.
		int horizontal = y.horizontalSamplingFactor / cb.horizontalSamplingFactor;
		int vertical = y.verticalSamplingFactor / cb.verticalSamplingFactor;
		if (horizontal == 2 && vertical == 2) {
			return SamplingMode.YUV420;
		} else if (horizontal == 2 && vertical == 1) {
			return SamplingMode.YUV422;
		} else if (horizontal == 1 && vertical == 1) {
			return SamplingMode.YUV444;
		}
		return SamplingMode.UNKNOWN;
	}

	public static class JpegImageParams {

		private final SamplingMode samplingMode;

		public JpegImageParams(SamplingMode samplingMode) {
			this.samplingMode = samplingMode;
		}

		public SamplingMode getSamplingMode() {
			return samplingMode;
		}
	}
}
