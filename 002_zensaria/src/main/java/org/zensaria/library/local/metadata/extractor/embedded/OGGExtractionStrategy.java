/*
 * Extracts audio metadata from Ogg files using the shared AudioExtractionStrategy logic, then
 * looks in the Vorbis comment tag for a cover if none was found. A METADATA_BLOCK_PICTURE field is
 * base64-decoded and parsed as a picture block. Without that field, the COVERART and COVERARTMIME
 * fields are used instead. Either way, the image is stored only when its detected format is
 * supported.
 */
package org.zensaria.library.local.metadata.extractor.embedded;

import java.io.IOException;

import org.apache.commons.imaging.ImageFormat;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.vorbiscomment.VorbisCommentFieldKey;
import org.jaudiotagger.tag.vorbiscomment.VorbisCommentTag;
import org.jaudiotagger.tag.vorbiscomment.util.Base64Coder;
import org.zensaria.dlna.AudioContainer;
import org.zensaria.library.local.metadata.AudioMetadata;
import org.zensaria.library.local.metadata.ImageDescriptor;
import org.zensaria.library.local.metadata.extractor.InvalidMediaFormatException;
import org.zensaria.util.ObjectValidator;

public class OGGExtractionStrategy extends AudioExtractionStrategy {

	@Override
	public void extractMetadata(AudioMetadata metadata, AudioFile f, AudioHeader header, Tag tag)
			throws IOException, InvalidMediaFormatException {
		super.extractMetadata(metadata, f, header, tag);

		// The Vorbis fields are only a fallback, so a cover already set by the shared extraction
		// is kept.
		if (metadata.getCoverImage() == null) {
			VorbisCommentTag ovtag = (VorbisCommentTag) f.getTag();
			byte[] imageBytes = null;
			String mimetype = null;
			String imageData = ovtag.getFirst(VorbisCommentFieldKey.METADATA_BLOCK_PICTURE);
			if (ObjectValidator.isEmpty(imageData)) {
				// COVERART holds the base64-encoded image itself, and its MIME type sits in a
				// separate field that may be empty.
				imageData = ovtag.getFirst(VorbisCommentFieldKey.COVERART);
				mimetype = ovtag.getFirst(VorbisCommentFieldKey.COVERARTMIME);
				if (ObjectValidator.isNotEmpty(imageData)) {
					imageBytes = Base64Coder.decode(imageData.toCharArray());
				}
			} else {
				ImageDescriptor imageDesc = getImageDescriptorFromMetadataField(imageData);
				if (imageDesc != null) {
					imageBytes = imageDesc.getImageData();
					mimetype = imageDesc.getMimeType();
				}
			}

			if (imageBytes != null) {
				ImageFormat imageFormat = getImageFormat(imageBytes);
				if (isSupportedImageFormat(imageFormat)) {
					// When no MIME type came with the picture, it is taken from the format
					// detected in the bytes.
					if (ObjectValidator.isEmpty(mimetype)) {
						mimetype = getMimeType(imageFormat);
					}
					ImageDescriptor imageDesc = new ImageDescriptor(imageBytes, mimetype);
					metadata.setCoverImage(imageDesc);
				}
			}

		}
	}

	/**
	 * Walks the decoded picture block as a run of big-endian, length-prefixed fields and checks
	 * each read against the array bounds. It returns null at the first read that would overrun, so
	 * truncated data gives no cover rather than an exception.
	 */
	private ImageDescriptor getImageDescriptorFromMetadataField(String imageData) {
		byte[] imageStructure = Base64Coder.decode(imageData.toCharArray());
		int offset = 4; // skip picture type
		if (!isWithinBounds(imageStructure, offset, 4)) {
			return null;
		}
		byte[] result = new byte[4];
		System.arraycopy(imageStructure, offset, result, 0, 4);
		int mimeTypeLength = unsignedIntToLong(result);
		offset += 4;
		if (!isWithinBounds(imageStructure, offset, mimeTypeLength)) {
			return null;
		}
		byte[] mimeTypeBytes = new byte[mimeTypeLength];
		System.arraycopy(imageStructure, offset, mimeTypeBytes, 0, mimeTypeLength);
		String mimetype = new String(mimeTypeBytes);
		// In the picture block format, a MIME type of "-->" marks the data as a link rather than
		// image bytes, so no descriptor is built.
		if (mimetype.equals("-->")) {
			return null;
		}
		offset += mimeTypeLength;
		if (!isWithinBounds(imageStructure, offset, 4)) {
			return null;
		}
		System.arraycopy(imageStructure, offset, result, 0, 4);
		int descLength = unsignedIntToLong(result);
		offset += 4;
		if (!isWithinBounds(imageStructure, offset, descLength)) {
			return null;
		}
		offset += descLength;
		// Twenty bytes are required here: the four skipped 32-bit fields plus the image length
		// that follows them.
		if (!isWithinBounds(imageStructure, offset, 4 + 4 + 4 + 4 + 4)) {
			return null;
		}
		offset += (4 + 4 + 4 + 4); // skip width, height, color depth and number of colors
		System.arraycopy(imageStructure, offset, result, 0, 4);
		int imageBytesLength = unsignedIntToLong(result);
		offset += 4;
		if (!isWithinBounds(imageStructure, offset, imageBytesLength)) {
			return null;
		}
		byte[] imageBytes = new byte[imageBytesLength];
		System.arraycopy(imageStructure, offset, imageBytes, 0, imageBytesLength);
		return new ImageDescriptor(imageBytes, mimetype);
	}

	private boolean isWithinBounds(byte[] data, int offset, int length) {
		// Compares length with the bytes left after offset instead of adding offset and length, so
		// a huge length cannot overflow the sum. A negative length also fails this check.
		return length >= 0 && offset >= 0 && offset <= data.length && length <= data.length - offset;
	}

	/**
	 * Reads four bytes big-endian, so 00 00 01 00 gives 256. The final cast to int makes values of
	 * 2^31 and above negative, and isWithinBounds then rejects them.
	 */
	private int unsignedIntToLong(byte[] b) {
		long l = 0;
		l |= b[0] & 0xFF;
		l <<= 8;
		l |= b[1] & 0xFF;
		l <<= 8;
		l |= b[2] & 0xFF;
		l <<= 8;
		l |= b[3] & 0xFF;
		return (int) l;
	}

	@Override
	protected AudioContainer getContainer() {
		return AudioContainer.OGG;
	}

}
