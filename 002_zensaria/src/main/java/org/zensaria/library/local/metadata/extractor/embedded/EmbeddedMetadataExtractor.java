/*
 * Reads metadata stored inside local media files, acting as the EMBEDDED extractor.
 * getMetadataFile wraps a readable file with its modification date, and retrieveMetadata picks an
 * audio, image or video path by the runtime type of the metadata object, then fills title, date,
 * size and path. Audio goes through jaudiotagger with a per-format AudioExtractionStrategy and
 * FFmpeg as fallback. Images go to ImageMetadataRetriever and video to VideoExtractionStrategy.
 * isMetadataUpdated compares the file's modification date with the descriptor's update date to
 * decide whether extraction runs again.
 */
package org.zensaria.library.local.metadata.extractor.embedded;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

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
import org.zensaria.delivery.DeliveryContext;
import org.zensaria.library.entities.MediaItem;
import org.zensaria.library.entities.MetadataDescriptor;
import org.zensaria.library.entities.Repository;
import org.zensaria.library.local.ContentType;
import org.zensaria.library.local.metadata.AudioMetadata;
import org.zensaria.library.local.metadata.ImageMetadata;
import org.zensaria.library.local.metadata.LocalItemMetadata;
import org.zensaria.library.local.metadata.VideoMetadata;
import org.zensaria.library.local.metadata.extractor.ExtractorType;
import org.zensaria.library.local.metadata.extractor.InvalidMediaFormatException;
import org.zensaria.library.local.metadata.extractor.MetadataExtractor;
import org.zensaria.library.local.metadata.extractor.MetadataFile;
import org.zensaria.library.local.metadata.extractor.MetadataSourceNotAccessibleException;
import org.zensaria.library.metadata.FFmpegMetadataRetriever;
import org.zensaria.library.metadata.ImageMetadataRetriever;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.util.FileUtils;
import org.zensaria.util.ObjectValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmbeddedMetadataExtractor extends MetadataExtractor {
	private static final Logger log = LoggerFactory.getLogger(EmbeddedMetadataExtractor.class);
	/**
	 * Pattern used by yearToDate to turn a release year into a date.
	 */
	private static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy");

	@Override
	public ExtractorType getExtractorType() {
		return ExtractorType.EMBEDDED;
	}

	@Override
	public boolean isMetadataUpdated(File mediaFile, MediaItem mediaItem, MetadataDescriptor metadataDescriptor) {
		// A missing file or descriptor reports no update. Otherwise a descriptor without an update
		// date, or a file modified after it, counts as updated, while equal times do not.
		if (mediaFile == null || !mediaFile.exists() || metadataDescriptor == null) {
			return false;
		} else {
			Date mediaFileDate = FileUtils.getLastModifiedDate(mediaFile);
			if (metadataDescriptor.getDateUpdated() == null || mediaFileDate.after(metadataDescriptor.getDateUpdated())) {
				return true;
			} else {
				return false;
			}
		}
	}

	@Override
	protected MetadataFile getMetadataFile(File mediaFile, MediaFileType fileType, Repository repository) throws IOException,
			MetadataSourceNotAccessibleException {
		// An absent or unreadable file throws IOException instead of producing a descriptor. The
		// file itself becomes the extractable object that retrieveMetadata later casts back to
		// File.
		if (mediaFile.exists() && mediaFile.canRead()) {
			return new MetadataFile(getExtractorType(), FileUtils.getLastModifiedDate(mediaFile), null, mediaFile);
		} else {
			throw new IOException(String.format("File %s cannot be read to extract metadata", mediaFile.getAbsolutePath()));
		}
	}

	@Override
	protected void retrieveMetadata(MetadataFile metadataDescriptor, LocalItemMetadata metadata) throws IOException,
			InvalidMediaFormatException, MetadataSourceNotAccessibleException {
		File mediaFile = (File) metadataDescriptor.getExtractable();
		// Any metadata that is neither audio nor image takes the video path, which casts it to
		// VideoMetadata.
		if (metadata instanceof AudioMetadata) {
			retrieveAudioMetadata(mediaFile, metadata);
		} else if (metadata instanceof ImageMetadata) {
			retrieveImageMetadata(mediaFile, metadata);
		} else {
			retrieveVideoMetadata(mediaFile, metadata);
		}
		// These fallbacks run after the type-specific step, so they fill only what it left empty:
		// the title from FileUtils.getFileNameWithoutExtension, and the date from the file's
		// modification time.
		if (ObjectValidator.isEmpty(metadata.getTitle())) {
			metadata.setTitle(FileUtils.getFileNameWithoutExtension(mediaFile));
		}
		if (metadata.getDate() == null) {
			metadata.setDate(FileUtils.getLastModifiedDate(mediaFile));
		}
		metadata.setFileSize(mediaFile.length());
		metadata.setFilePath(FileUtils.getProperFilePath(mediaFile));
	}

	protected void retrieveAudioMetadata(File mediaFile, LocalItemMetadata metadata) throws IOException, InvalidMediaFormatException {
		AudioMetadata aMetadata = (AudioMetadata) metadata;
		try {
			AudioFile audioFile = AudioFileIO.read(mediaFile);

			Tag tag = audioFile.getTag();
			AudioHeader header = audioFile.getAudioHeader();
			// Strategies are tried in this order and the first match wins, so an MP3File is
			// handled as MP3 before its header or tag is examined. A file that matches none is
			// rejected as unsupported.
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

			strategy.extractMetadata(aMetadata, audioFile, header, tag);
		} catch (CannotReadException e) {
			// JAudioTagger library can't read this file, so let FFmpeg populate the metadata
			FFmpegMetadataRetriever.retrieveAudioMetadata(aMetadata, FileUtils.getProperFilePath(mediaFile), DeliveryContext.local());
		} catch (InvalidAudioFrameException e) {
			// Frame and tag errors become InvalidMediaFormatException, while a read-only file is
			// ignored and leaves the metadata as it was.
			throw new InvalidMediaFormatException(e);
		} catch (TagException e) {
			throw new InvalidMediaFormatException(e);
		} catch (ReadOnlyFileException e) {
			// safe to ignore
		}

		// A release year replaces the date with 1 January of that year. This runs after the FFmpeg
		// fallback as well, so it applies whichever reader filled the year.
		if (aMetadata.getReleaseYear() != null) {
			metadata.setDate(yearToDate(aMetadata.getReleaseYear()));
		}
	}

	protected void retrieveImageMetadata(File mediaFile, LocalItemMetadata metadata) throws IOException, InvalidMediaFormatException {
		ImageMetadataRetriever.retrieveImageMetadata((ImageMetadata) metadata, FileUtils.getProperFilePath(mediaFile), true);
	}

	protected void retrieveVideoMetadata(File mediaFile, LocalItemMetadata metadata) throws IOException, InvalidMediaFormatException {
		// The content type is set to UNKNOWN after the strategy runs, so it replaces any value the
		// strategy stored.
		VideoExtractionStrategy strategy = new VideoExtractionStrategy();
		strategy.extractMetadata((VideoMetadata) metadata, mediaFile);
		((VideoMetadata) metadata).setContentType(ContentType.UNKNOWN);
	}

	/**
	 * Builds "01/01/" plus the year and parses it as day/month/year, so 2004 becomes midnight on 1
	 * January 2004 in the default time zone. On a parse failure it logs and returns null, and
	 * retrieveMetadata then falls back to the modification date.
	 */
	private Date yearToDate(Integer year) {
		String dateStr = "01/01/" + year.toString();
		try {
			return DATE_FORMAT.parse(dateStr);
		} catch (ParseException e) {
			log.debug(String.format("Could not parse year %s to date", year));
			return null;
		}
	}
}
