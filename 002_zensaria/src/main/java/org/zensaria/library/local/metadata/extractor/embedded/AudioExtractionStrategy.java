/*
 * Fills an AudioMetadata from a tag and header that jaudiotagger has already read, and leaves the
 * container type to each format subclass. extractMetadata copies tag fields only when a tag is
 * present and technical fields only when a header is present, then always sets the container from
 * getContainer. Tag values go through getKey, which turns blank or failing lookups into null.
 * Cover art comes from findAlbumArt, which accepts only embedded bytes that Commons Imaging can
 * identify.
 */
package org.zensaria.library.local.metadata.extractor.embedded;

import java.io.IOException;
import java.util.List;

import org.apache.commons.imaging.ImageFormat;
import org.apache.commons.imaging.ImageFormats;
import org.apache.commons.imaging.Imaging;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.datatype.Artwork;
import org.zensaria.dlna.AudioContainer;
import org.zensaria.library.local.metadata.AudioMetadata;
import org.zensaria.library.local.metadata.ImageDescriptor;
import org.zensaria.library.local.metadata.extractor.InvalidMediaFormatException;
import org.zensaria.util.NumberUtils;
import org.zensaria.util.ObjectValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AudioExtractionStrategy {
	private static final Logger log = LoggerFactory.getLogger(AudioExtractionStrategy.class);

	public void extractMetadata(AudioMetadata metadata, AudioFile audioFile, AudioHeader header, Tag tag) throws IOException,
			InvalidMediaFormatException {
		log.debug(String.format("Extracting metadata of audio file: %s", audioFile.getFile().getAbsolutePath()));

		if (tag != null) {
			metadata.setAlbum(getKey(tag, FieldKey.ALBUM));
			metadata.setAuthor(getKey(tag, FieldKey.COMPOSER));
			metadata.setArtist(getKey(tag, FieldKey.ARTIST));
			metadata.setReleaseYear(NumberUtils.stringToInt(tag.getFirst(FieldKey.YEAR)));
			metadata.setTitle(getKey(tag, FieldKey.TITLE));
			metadata.setTrackNumber(fixTrackNumber(getKey(tag, FieldKey.TRACK)));
			metadata.setAlbumArtist(getKey(tag, FieldKey.ALBUM_ARTIST));
			metadata.setDescription(getKey(tag, FieldKey.COMMENT));
			metadata.setGenre(getKey(tag, FieldKey.GENRE));
			metadata.setDiscNumber(NumberUtils.stringToInt(tag.getFirst(FieldKey.DISC_NO)));
			metadata.setCoverImage(findAlbumArt(tag));
		}

		if (header != null) {
			metadata.setDuration(header.getTrackLength());
			long bitrate = header.getBitRateAsNumber();

			// Integer.parseInt on the decimal string of the long throws NumberFormatException when
			// the bitrate is outside the int range, so such a value is logged and the bitrate
			// stays unset rather than being truncated.
			try {
				metadata.setBitrate(Integer.parseInt(Long.toString(bitrate)));
			} catch (NumberFormatException e) {
				log.debug(String.format("Invalid bitrate: %s", bitrate));
			}

			metadata.setChannels(getNumberOfChannels(header));
			metadata.setSampleFrequency(header.getSampleRateAsNumber());
		}

		metadata.setContainer(getContainer());
	}

	private String getKey(Tag tag, FieldKey key) {
		try {
			// Empty values and any exception thrown by the tag both yield null, so callers never
			// store a blank string.
			return ObjectValidator.isNotEmpty(tag.getFirst(key)) ? tag.getFirst(key) : null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns the first artwork that has no image URL and whose binary data Commons Imaging
	 * recognises. Linked artwork and unrecognised bytes are skipped, and null means none
	 * qualified; the MIME type is taken from the tag, not guessed from the bytes.
	 */
	protected ImageDescriptor findAlbumArt(Tag tag) {
		List<Artwork> albumArtList = tag.getArtworkList();
		if (albumArtList != null && !albumArtList.isEmpty()) {
			for (Artwork albumArt : albumArtList) {
				if (ObjectValidator.isEmpty(albumArt.getImageUrl())) {
					byte[] imageBuffer = albumArt.getBinaryData();
					if (isSupportedImageFormat(imageBuffer)) {
						ImageDescriptor imageDesc = new ImageDescriptor(imageBuffer, albumArt.getMimeType());
						return imageDesc;
					}
				}
			}
		}
		return null;
	}

	// 3/18 etc., strip the "...18" bit please
	protected Integer fixTrackNumber(String trackNumber) {
		try {
			if (trackNumber != null) {
				int slashPos = trackNumber.indexOf("/");
				if (slashPos > -1) {
					trackNumber = trackNumber.substring(0, slashPos);
				}
			}
			// Any exception raised while cutting or parsing is swallowed and yields null, and a
			// null input is passed to stringToInt as is.
			return NumberUtils.stringToInt(trackNumber);
		} catch (Exception e) {
			return null;
		}
	}

	protected abstract AudioContainer getContainer();

	/**
	 * Maps the header's channel text to a count: "1" or Mono gives 1, and "2", Stereo or Joint
	 * Stereo gives 2, with the words matched ignoring case. Any other text, such as "6", gives 0,
	 * and a missing value gives null.
	 */
	protected Integer getNumberOfChannels(AudioHeader header) {
		String channels = header.getChannels();
		if (channels != null) {
			if (channels.equals("1") || channels.equalsIgnoreCase("Mono")) {
				return 1;
			} else if (channels.equals("2") || channels.equalsIgnoreCase("Stereo") || channels.equalsIgnoreCase("Joint Stereo")) {
				return 2;
			} else {
				return 0;
			}
		} else {
			return null;
		}
	}

	/**
	 * Returns false both when guessing throws, because getImageFormat then returns null, and when
	 * the format is UNKNOWN.
	 */
	protected boolean isSupportedImageFormat(byte[] imageBytes) {
		ImageFormat imageFormat = getImageFormat(imageBytes);
		return isSupportedImageFormat(imageFormat);
	}

	protected ImageFormat getImageFormat(byte[] imageBytes) {
		try {
			ImageFormat imageFormat = Imaging.guessFormat(imageBytes);
			return imageFormat;
		} catch (Exception e) {
			log.debug("Cannot get image format: " + e.getMessage(), e);
			return null;
		}
	}

	protected boolean isSupportedImageFormat(ImageFormat imageFormat) {
		if (imageFormat != null && !imageFormat.equals(ImageFormats.UNKNOWN)) {
			return true;
		} else {
			return false;
		}
	}

	protected String getMimeType(ImageFormat imageFormat) {
		if (imageFormat == ImageFormats.GIF)
			return "image/gif";
		else if (imageFormat == ImageFormats.JPEG)
			return "image/jpeg";
		else if (imageFormat == ImageFormats.PNG)
			return "image/png";
		else {
			log.debug("Cannot guess mime type of image format: " + imageFormat.toString());
			return null;
		}
	}
}
