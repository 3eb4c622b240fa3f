/*
 * Finds a cover image beside an audio or video file and loads it into that item's metadata.
 * getMetadataFile turns the media type into an ordered array of case-insensitive name patterns,
 * lists the media file's folder for names matching any of them, and keeps the file whose first
 * matching pattern has the lowest index. retrieveMetadata later reads that image's bytes and MIME
 * type.
 */
package org.zensaria.library.local.metadata.extractor;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.imaging.ImageInfo;
import org.apache.commons.imaging.ImageReadException;
import org.apache.commons.imaging.Imaging;
import org.zensaria.library.entities.Repository;
import org.zensaria.library.local.metadata.AudioMetadata;
import org.zensaria.library.local.metadata.ImageDescriptor;
import org.zensaria.library.local.metadata.LocalItemMetadata;
import org.zensaria.library.local.metadata.VideoMetadata;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.util.CollectionUtils;
import org.zensaria.util.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extractor implementation for extracting cover image file from the same folder the media file resides in
 * 
 */
public class CoverImageInFolderExtractor extends AbstractLocalFileExtractor {
	private static final Logger log = LoggerFactory.getLogger(CoverImageInFolderExtractor.class);

	/**
	 * Entries are regular expressions matched against the whole file name, and their order in the
	 * array is their priority.
	 */
	private static final String[] AUDIO_FILES = new String[] { "folder.jpg", "cover.jpg", "front_cover.jpg", ".*\\[front\\].jpg",
			"albumart.jpg" };
	private static final String[] VIDEO_FILES = new String[] { "dvdcover.jpg", "folder.jpg", "movie.jpg", ".*poster.*.jpg" };
	private static final String[] VIDEO_FILES_EXTENSIONS = new String[] { "-poster", "-thumb" };

	/**
	 * Compiled on first use and then reused by this instance; the per-file video patterns are
	 * rebuilt on every call.
	 */
	private Pattern[] audioPatterns;
	private Pattern[] videoPatterns;

	@Override
	public ExtractorType getExtractorType() {
		return ExtractorType.COVER_IMAGE_IN_FOLDER;
	}

	@Override
	protected MetadataFile getMetadataFile(File mediaFile, MediaFileType fileType, Repository repository) throws IOException {
		if (fileType != MediaFileType.AUDIO && fileType != MediaFileType.VIDEO) {
			return null;
		}

		final Pattern[] regexPatterns = precompileRegexPatterns(mediaFile, fileType);
		File folder = mediaFile.getParentFile();
		if (folder != null && folder.exists() && folder.isDirectory()) {
			File[] foundFiles = folder.listFiles(new FileFilter() {
				@Override
				public boolean accept(File file) {
					return fileMatches(file, regexPatterns) > -1;
				}
			});

			if (foundFiles != null && foundFiles.length > 0) {
				// Every listed file already matched some pattern, so the lowest index decides; for
				// audio, a folder holding both cover.jpg (index 1) and folder.jpg (index 0) yields
				// folder.jpg.
				File imageFile = findFileByPriority(foundFiles, regexPatterns);
				log.debug(String.format("Found cover image %s", imageFile.getName()));
				// Only the image's name is stored as identifier; AbstractLocalFileExtractor
				// resolves it against the media file's parent folder, using the media file kept as
				// the extractable.
				MetadataFile metadataFile = new MetadataFile(getExtractorType(), FileUtils.getLastModifiedDate(imageFile),
						imageFile.getName(), mediaFile);
				return metadataFile;
			}

		}
		return null;
	}

	@Override
	protected void retrieveMetadata(LocalItemMetadata metadata, File imageFile, File mediaFile) throws IOException, InvalidMediaFormatException {
		try {
			// The MIME type comes from Imaging, and metadata that is neither audio nor video is
			// left unchanged.
			ImageInfo imageInfo = Imaging.getImageInfo(imageFile);
			ImageDescriptor image = new ImageDescriptor(FileUtils.readFileBytes(imageFile), imageInfo.getMimeType());
			if (metadata instanceof AudioMetadata) {
				((AudioMetadata) metadata).setCoverImage(image);
			} else if (metadata instanceof VideoMetadata) {
				((VideoMetadata) metadata).setCoverImage(image);
			}
		} catch (ImageReadException e) {
			throw new InvalidMediaFormatException(String.format("Cannot read cover image %s: %s", imageFile.getName(), e.getMessage()));
		}
	}

	protected Pattern[] precompileRegexPatterns(File mediaFile, MediaFileType fileType) {
		Pattern[] compiledPatterns = null;
		if (fileType == MediaFileType.AUDIO) {
			if (audioPatterns == null) {
				audioPatterns = compilePatterns(AUDIO_FILES);
			}
			compiledPatterns = audioPatterns;
		} else {
			if (videoPatterns == null) {
				videoPatterns = compilePatterns(VIDEO_FILES);
			}

			// Slots for the bare base name, then each suffix, then the shared video patterns: 1 +
			// 2 + 4 = 7.
			compiledPatterns = new Pattern[videoPatterns.length + VIDEO_FILES_EXTENSIONS.length + 1];

			// prepare all patterns one-by-one - first a pattern for file with same name as media file + extension, then a set of other patterns with
			// different extensions, finally the other set of patterns that apply to all video files (e.g. for movie "tt0117571.avi" look for
			// "tt0117571.jpg", "tt0117571-poster.jpg", "tt0117571-thumb.jpg", "dvdcover.jpg", "folder.jpg", "movie.jpg", "*poster*.jpg")
			String fileNameBase = FileUtils.getFileNameWithoutExtension(mediaFile);
			String[] fileNameBaseExtensions = CollectionUtils.concatenateArrays(new String[] { "" }, VIDEO_FILES_EXTENSIONS);
			for (int i = 0; i < fileNameBaseExtensions.length; i++) {
				String extension = fileNameBaseExtensions[i];
				// Pattern.quote keeps dots or brackets in the movie's name literal; only the image
				// extension group is regex syntax.
				String literalizedFileName = Pattern.quote(fileNameBase + extension) + "\\.(jpg|tbn|thm|png)";
				compiledPatterns[i] = Pattern.compile(literalizedFileName, Pattern.CASE_INSENSITIVE);
			}

			// The shared patterns follow the per-file ones, so an image named after the movie
			// outranks folder.jpg or dvdcover.jpg.
			for (int i = fileNameBaseExtensions.length; i < compiledPatterns.length; i++) {
				compiledPatterns[i] = videoPatterns[i - fileNameBaseExtensions.length];
			}
		}

		return compiledPatterns;
	}

	/**
	 * Returns the index of the first pattern matching the entire name, or -1 if none does; for
	 * Movie.avi, movie.jpg gets index 0 from the per-file pattern before the shared movie.jpg
	 * pattern at index 5.
	 */
	protected int fileMatches(File f, Pattern[] regexPatterns) {
		for (int i = 0; i < regexPatterns.length; i++) {
			Pattern pattern = regexPatterns[i];
			Matcher m = pattern.matcher(f.getName());
			if (m.matches()) {
				return i;
			}
		}

		return -1;
	}

	private Pattern[] compilePatterns(String[] patterns) {
		Pattern[] result = new Pattern[patterns.length];
		for (int i = 0; i < patterns.length; i++) {
			result[i] = Pattern.compile(patterns[i], Pattern.CASE_INSENSITIVE);
		}

		return result;
	}

	private File findFileByPriority(File[] files, Pattern[] regexPatterns) {
		SortedMap<Integer, File> map = new TreeMap<Integer, File>();
		for (File file : files) {
			int index = fileMatches(file, regexPatterns);
			if (index > -1) {
				map.put(index, file);
			}
		}
		// Keys sort ascending, so firstKey is the best match; files with an equal index overwrite
		// each other, leaving the last one listed.
		return map.size() > 0 ? map.get(map.firstKey()) : files[0];

	}
}
