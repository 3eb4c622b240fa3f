/*
 * Copies tag fields, embedded cover art and stream properties from a jaudiotagger audio file into
 * an AudioMetadata object, then stamps it with the container that the subclass returns from
 * getContainer. Subclasses that override extractMetadata, such as the FLAC strategy, call this
 * method first, so anything they set afterwards replaces the generic value. Cover art is kept only
 * when Sanselan recognises its image format. A null tag or a null header leaves the matching
 * fields untouched, but the container is set in every case.
 */
package org.zensaria.library.metadata.extractor.embedded;

import java.io.IOException;
import java.util.List;

import org.apache.sanselan.ImageFormat;
import org.apache.sanselan.Sanselan;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.datatype.Artwork;
import org.zensaria.dlna.AudioContainer;
import org.zensaria.library.metadata.AudioMetadata;
import org.zensaria.library.metadata.ImageDescriptor;
import org.zensaria.library.metadata.extractor.InvalidMediaFormatException;
import org.zensaria.util.NumberUtils;
import org.zensaria.util.ObjectValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AudioExtractionStrategy {

    private static final Logger log = LoggerFactory.getLogger(AudioExtractionStrategy.class);

    public void extractMetadata(AudioMetadata metadata, AudioFile f, AudioHeader header, Tag tag) throws IOException, InvalidMediaFormatException {
        log.debug(String.format("Extracting metadata of audio file: %s", f.getFile().getAbsolutePath()));
        if (tag != null) {
            // Empty tag values are stored as null, not as empty strings.
            metadata.setAlbum(ObjectValidator.isNotEmpty(tag.getFirst(FieldKey.ALBUM)) ? tag.getFirst(FieldKey.ALBUM) : null);
            metadata.setAuthor(ObjectValidator.isNotEmpty(tag.getFirst(FieldKey.ARTIST)) ? tag.getFirst(FieldKey.ARTIST) : null);
            metadata.setReleaseYear(NumberUtils.stringToInt(tag.getFirst(FieldKey.YEAR)));
            metadata.setTitle(ObjectValidator.isNotEmpty(tag.getFirst(FieldKey.TITLE)) ? tag.getFirst(FieldKey.TITLE) : null);
            // Track number and album artist reads are wrapped so that any exception leaves just
            // that field unset and extraction carries on.
            try {
            	metadata.setTrackNumber(NumberUtils.stringToInt(tag.getFirst(FieldKey.TRACK)));	
            } catch (Exception e) {}
            try {
                metadata.setAlbumArtist(ObjectValidator.isNotEmpty(tag.getFirst(FieldKey.ALBUM_ARTIST)) ? tag.getFirst(FieldKey.ALBUM_ARTIST) : null);	
            } catch (Exception e) {}            
            metadata.setDescription(ObjectValidator.isNotEmpty(tag.getFirst(FieldKey.COMMENT)) ? tag.getFirst(FieldKey.COMMENT) : null);
            metadata.setGenre(ObjectValidator.isNotEmpty(tag.getFirst(FieldKey.GENRE)) ? tag.getFirst(FieldKey.GENRE) : null);
            List<Artwork> albumArtList = tag.getArtworkList();
            // take the first embedded (non-URL) picture in a supported image format
	        if (albumArtList != null && !albumArtList.isEmpty()) {
		        for (Artwork albumArt : albumArtList) {
                    // Artwork with a URL set is skipped; only entries without one have their
                    // binary data tested.
                    if (ObjectValidator.isEmpty(albumArt.getImageUrl())) {
			            byte[] imageBuffer = albumArt.getBinaryData();
			            if (isSupportedImageFormat(imageBuffer)) {
				            // The MIME type comes from the tag's artwork entry, not from
				            // getMimeType.
				            ImageDescriptor imageDesc = new ImageDescriptor(imageBuffer, albumArt.getMimeType());
				            metadata.setCoverImage(imageDesc);
				            break;
			            }
			        }
                }
	        }            
        }

        if (header != null) {
            metadata.setDuration(header.getTrackLength());
            // The bitrate goes through string parsing so a long beyond int range, e.g. 3000000000,
            // throws NumberFormatException and leaves the bitrate unset with a debug log instead
            // of silently wrapping.
            long bitrate = header.getBitRateAsNumber();
            try {
                metadata.setBitrate(Integer.parseInt(Long.toString(bitrate)));
            } catch (NumberFormatException e) {
                log.debug(String.format("Invalid bitrate: %s", bitrate));
            }
            metadata.setChannels(getNumberOfChannels(header));
            metadata.setSampleFrequency(header.getSampleRateAsNumber());
        }

        // Set even when both tag and header are null.
        metadata.setContainer(getContainer());
    }

    protected abstract AudioContainer getContainer();

    /**
     * Maps "1" or "Mono" to 1 and "2", "Stereo" or "Joint Stereo" to 2, with the names compared
     * ignoring case; any other non-null text, e.g. "6", gives 0, and a null channel string gives
     * null.
     */
    protected Integer getNumberOfChannels(AudioHeader header) {
        String channels = header.getChannels();
        if (channels != null) {
            if (channels.equals("1") || channels.equalsIgnoreCase("Mono")) {
                return 1;
            }
            if (channels.equals("2") || channels.equalsIgnoreCase("Stereo") || channels.equalsIgnoreCase("Joint Stereo")) {
                return 2;
            }
            return 0;
        } else {
            return null;
        }
    }
    
	/**
	 * Bytes that Sanselan cannot classify produce a null format, which makes this return false.
	 */
	protected boolean isSupportedImageFormat(byte[] imageBytes) {
		ImageFormat imageFormat = getImageFormat(imageBytes);
		return isSupportedImageFormat(imageFormat);
	}
	
	/**
	 * Any exception from format guessing is logged as a warning and turned into null.
	 */
	protected ImageFormat getImageFormat(byte[] imageBytes) {
		try {
			ImageFormat imageFormat = Sanselan.guessFormat(imageBytes);
			return imageFormat;	
		} catch (Exception e) {
			log.warn("Cannot get image format: " + e.getMessage(), e);
			return null;
		}
		
	}
	
	/**
	 * Only null and IMAGE_FORMAT_UNKNOWN are rejected, so every format Sanselan recognises counts
	 * as supported, not just GIF, JPEG and PNG.
	 */
	protected boolean isSupportedImageFormat(ImageFormat imageFormat) {
		if (imageFormat == null || imageFormat.equals(ImageFormat.IMAGE_FORMAT_UNKNOWN)) {
			return false;
		}
		
		return true;
	}	  
	
	/**
	 * Only GIF, JPEG and PNG have a MIME type here; every other format logs at debug and returns
	 * null.
	 */
	protected String getMimeType(ImageFormat imageFormat) {
		if (imageFormat == ImageFormat.IMAGE_FORMAT_GIF) {
			return "image/gif";
		}
		if (imageFormat == ImageFormat.IMAGE_FORMAT_JPEG) {
			return "image/jpeg";
		}
		if (imageFormat == ImageFormat.IMAGE_FORMAT_PNG) {
			return "image/png";
		}
		log.debug("Cannot guess mime type of image format: "	+ imageFormat.toString());
		return null;
	}	

}
