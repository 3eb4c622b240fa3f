/*
 * Reads metadata stored inside the media file itself by choosing an audio, image or video strategy
 * from the file type and the detected format. getMetadataFile wraps the readable file together
 * with its modification date, and retrieveMetadata later unwraps it through getExtractable,
 * dispatches to a strategy and then fills the generic fields. The ItemMetadata passed in must
 * already be the subclass for the file type (AudioMetadata, ImageMetadata or VideoMetadata),
 * because each branch casts it. isMetadataUpdated decides whether a stored descriptor is stale by
 * comparing dates.
 */
package org.zensaria.library.metadata.extractor.embedded;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.apache.sanselan.ImageFormat;
import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.Sanselan;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.audio.mp4.Mp4AudioHeader;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;
import org.jaudiotagger.tag.flac.FlacTag;
import org.jaudiotagger.tag.vorbiscomment.VorbisCommentTag;
import org.zensaria.library.ContentType;
import org.zensaria.library.entities.MediaItem;
import org.zensaria.library.entities.MetadataDescriptor;
import org.zensaria.library.entities.Repository;
import org.zensaria.library.metadata.AudioMetadata;
import org.zensaria.library.metadata.ImageMetadata;
import org.zensaria.library.metadata.ItemMetadata;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.library.metadata.VideoMetadata;
import org.zensaria.library.metadata.extractor.ExtractorType;
import org.zensaria.library.metadata.extractor.InvalidMediaFormatException;
import org.zensaria.library.metadata.extractor.MetadataExtractor;
import org.zensaria.library.metadata.extractor.MetadataFile;
import org.zensaria.util.FileUtils;
import org.zensaria.util.ObjectValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmbeddedMetadataExtractor extends MetadataExtractor {

	private static final Logger log = LoggerFactory.getLogger(EmbeddedMetadataExtractor.class);

	@Override
	public ExtractorType getExtractorType() {
		return ExtractorType.EMBEDDED;
	}

	/**
	 * A missing file returns false. A descriptor with no update date returns true. Otherwise the
	 * result is true only when the file's modification time is strictly after the stored date;
	 * equal times count as up to date.
	 */
	@Override
	public boolean isMetadataUpdated(File mediaFile, MediaItem mediaItem, MetadataDescriptor metadataDescriptor) {
		if (mediaFile == null || !mediaFile.exists())
			return false;
		Date mediaFileDate = FileUtils.getLastModifiedDate(mediaFile);
		if (metadataDescriptor.getDateUpdated() == null || mediaFileDate.after(metadataDescriptor.getDateUpdated())) {
			return true;
		}
		return false;
	}

	@Override
	protected MetadataFile getMetadataFile(File mediaFile, MediaFileType fileType, Repository repository) throws IOException {
		// Missing or unreadable files fail here, before any strategy runs.
		if (!mediaFile.exists() || !mediaFile.canRead()) {
			throw new IOException(String.format("File %s cannot be read to extract metadata", mediaFile.getAbsolutePath()));
		}
		return new MetadataFile(getExtractorType(), FileUtils.getLastModifiedDate(mediaFile), null, mediaFile);
	}

	@Override
	protected void retrieveMetadata(MetadataFile metadataDescriptor, ItemMetadata metadata, MediaFileType fileType) throws IOException, InvalidMediaFormatException {
		// The cast holds because getMetadataFile stores the File itself as the extractable.
		File mediaFile = (File) metadataDescriptor.getExtractable();

		if (fileType == MediaFileType.AUDIO) {
			retrieveAudioMetadata(mediaFile, metadata);
		} else if (fileType == MediaFileType.IMAGE) {
			retrieveImageMetadata(mediaFile, metadata);
		} else {
			retrieveVideoMetadata(mediaFile, metadata);
		}

		// Fallbacks run after the strategy: an empty title becomes the file name without its
		// extension, and a null date becomes the modification time. Size and path are always
		// overwritten.
		if (ObjectValidator.isEmpty(metadata.getTitle())) {
			metadata.setTitle(FileUtils.getFileNameWithoutExtension(mediaFile));
		}
		if (metadata.getDate() == null) {
			metadata.setDate(FileUtils.getLastModifiedDate(mediaFile));
		}
		metadata.setFileSize(mediaFile.length());
		metadata.setFilePath(mediaFile.getAbsolutePath());
	}

	protected void retrieveAudioMetadata(File mediaFile, ItemMetadata metadata) throws IOException, InvalidMediaFormatException {
		try {
			AudioFile audioFile = AudioFileIO.read(mediaFile);
			Tag tag = audioFile.getTag();
			AudioHeader header = audioFile.getAudioHeader();

			// The first matching test wins: an MP3File, then a header format starting with "ASF",
			// an Mp4AudioHeader, a FlacTag and a VorbisCommentTag. Anything else is rejected as an
			// unsupported format.
			AudioExtractionStrategy strategy = null;
			if (audioFile instanceof MP3File) {
				strategy = new MP3ExtractionStrategy();
			} else if (header.getFormat().startsWith("ASF")) {
				strategy = new WMAExtractionStrategy();
			} else if (header instanceof Mp4AudioHeader) {
				strategy = new MP4ExtractionStrategy();
			} else if (tag instanceof FlacTag) {
				strategy = new FLACExtractionStrategy();
			} else if (tag instanceof VorbisCommentTag) {
				strategy = new OGGExtractionStrategy();
			} else {
				throw new InvalidMediaFormatException(String.format("File %s has unsupported audio format", mediaFile.getName()));
			}

			strategy.extractMetadata((AudioMetadata) metadata, audioFile, header, tag);
		} catch (CannotReadException e) {
			throw new IOException(e);
		} catch (TagException e) {
			throw new InvalidMediaFormatException(e);
		} catch (ReadOnlyFileException e) {

		} catch (InvalidAudioFrameException e) {
			throw new InvalidMediaFormatException(e);
		}

	}

	protected void retrieveImageMetadata(File mediaFile, ItemMetadata metadata) throws IOException, InvalidMediaFormatException {
		try {
			ImageExtractionStrategy strategy = null;
			// The format is guessed from the file contents; only JPEG, PNG and GIF get a strategy.
			ImageFormat imageFormat = Sanselan.guessFormat(mediaFile);
			if (imageFormat == ImageFormat.IMAGE_FORMAT_JPEG) {
				strategy = new JPEGExtractionStrategy();
			} else if (imageFormat == ImageFormat.IMAGE_FORMAT_PNG) {
				strategy = new PNGExtractionStrategy();
			} else if (imageFormat == ImageFormat.IMAGE_FORMAT_GIF) {
				strategy = new GIFExtractionStrategy();
			} else {
				throw new InvalidMediaFormatException(String.format("File %s has unsupported image format", mediaFile.getName()));
			}

			strategy.extractMetadata((ImageMetadata) metadata, mediaFile);
		} catch (ImageReadException e) {
			log.warn(String.format("Cannot read image file %s", mediaFile.getAbsolutePath()));
			throw new InvalidMediaFormatException(e.getMessage(), e);
		}
	}

	protected void retrieveVideoMetadata(File mediaFile, ItemMetadata metadata) throws IOException, InvalidMediaFormatException {
		VideoExtractionStrategy strategy = new VideoExtractionStrategy();
		strategy.extractMetadata((VideoMetadata) metadata, mediaFile);
		((VideoMetadata) metadata).setContentType(ContentType.UNKNOWN);
	}

}
