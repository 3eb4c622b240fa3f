/*
 * Finds a cover image next to an audio or video file by matching the folder's non-hidden file
 * names against case-insensitive patterns, picks the best match and records it as a MetadataFile.
 * That record holds the image name, its modified date and the media file. retrieveMetadata later
 * resolves the name in the same folder, reads the bytes and MIME type with Sanselan, and sets them
 * as the cover. Pattern arrays are compiled on first use and cached per instance; video lookups
 * put an extra pattern for the media file's own name first.
 */
package org.zensaria.library.metadata.extractor;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.sanselan.ImageInfo;
import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.Sanselan;
import org.zensaria.library.entities.Repository;
import org.zensaria.library.metadata.AudioMetadata;
import org.zensaria.library.metadata.ImageDescriptor;
import org.zensaria.library.metadata.ItemMetadata;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.library.metadata.VideoMetadata;
import org.zensaria.util.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extracts cover images from local files based on specific file names
 * 
 */
public class CoverImageInFolderExtractor extends AbstractLocalFileExtractor {

	private static final Logger log = LoggerFactory.getLogger(CoverImageInFolderExtractor.class);
	/**
	 * Each entry is a regex that must match the whole file name, ignoring case, so "Folder.JPG"
	 * matches and the last entry matches a name like "Album [Front].jpg".
	 */
	private static final String[] AUDIO_FILES = { "folder.jpg", "cover.jpg", "front_cover.jpg", ".*\\[front\\].jpg" };
	/**
	 * The last entry matches names such as "movie-poster-large.jpg"; these generic names rank
	 * after the per-movie name that is added in front.
	 */
	private static final String[] VIDEO_FILES = { "dvdcover.jpg", "folder.jpg", "movie.jpg", ".*poster.*.jpg" };
	/**
	 * Both stay null until the first lookup for that media type, then hold the compiled arrays for
	 * reuse.
	 */
	private Pattern[] audioPatterns;
	private Pattern[] videoPatterns;

	@Override
	public ExtractorType getExtractorType() {
		return ExtractorType.COVER_IMAGE_IN_FOLDER;
	}

	/**
	 * Get the metadata file (a local cover image)
	 */
	@Override
	protected MetadataFile getMetadataFile(File mediaFile, MediaFileType fileType, Repository repository) throws IOException {
		// IMAGE items never get a folder cover; returning null makes extract return null for them.
		if (fileType != MediaFileType.AUDIO && fileType != MediaFileType.VIDEO) {
			return null;
		}

		final Pattern[] regexPatterns = precompileRegexPatterns(mediaFile, fileType);

		File folder = mediaFile.getParentFile();
		if (folder != null && folder.exists() && folder.isDirectory()) {
			// get all non-hidden files whose name matches one of the cover image patterns
			File[] foundFiles = folder.listFiles(new FileFilter() {

				@Override
				public boolean accept(File file) {
					if (!file.isHidden()) {
						return fileMatches(file, regexPatterns);
					} else {
						return false;
					}
				}
			});

			// When several files match, the one matching the earliest pattern is used, so the
			// movie-specific name wins over the generic names.
			if (foundFiles.length > 0) {
				File imageFile = foundFiles[0];
				// patternIndex gives the first matching pattern. Example: for a video "Alien.avi"
				// the order is [Alien.jpg, dvdcover, folder, movie, poster], so with "folder.jpg"
				// (index 2) and "Alien.jpg" (index 0) present, Alien.jpg wins. On a tie the file
				// listed first is kept.
				int bestIndex = patternIndex(imageFile, regexPatterns);
				for (File candidate : foundFiles) {
					int index = patternIndex(candidate, regexPatterns);
					if (index < bestIndex) {
						imageFile = candidate;
						bestIndex = index;
					}
				}
				log.debug(String.format("Found cover image %s", new Object[] { imageFile.getName() }));
				// Only the bare file name is stored as identifier; later readers resolve it
				// against the media file's parent folder.
				MetadataFile metadataFile = new MetadataFile(getExtractorType(), FileUtils.getLastModifiedDate(imageFile), imageFile.getName(), mediaFile);
				return metadataFile;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Retrieve the cover image from the image file in the media file's folder
	 */
	@Override
	protected void retrieveMetadata(MetadataFile metadataDescriptor, ItemMetadata metadata, MediaFileType fileType) throws IOException,
			InvalidMediaFormatException {
		// Descriptors produced by other extractor types are ignored here.
		if (metadataDescriptor.getExtractorType() == getExtractorType()) {
			// The extractable is the media File stored by getMetadataFile, so its parent folder
			// locates the image.
			File mediaFile = (File) metadataDescriptor.getExtractable();
			// get image file
			File imageFile = new File(mediaFile.getParentFile(), metadataDescriptor.getIdentifier());

			// If the image was removed since the lookup, no cover is set and no error is raised.
			if (imageFile.exists()) {
				try {
					ImageInfo imageInfo = Sanselan.getImageInfo(imageFile);
					ImageDescriptor image = new ImageDescriptor(FileUtils.readFileBytes(imageFile), imageInfo.getMimeType());
					// Only AUDIO and VIDEO receive a cover; getMetadataFile already returns null
					// for other types.
					if (fileType == MediaFileType.AUDIO) {
						((AudioMetadata) metadata).setCoverImage(image);
					} else if (fileType == MediaFileType.VIDEO) {
						((VideoMetadata) metadata).setCoverImage(image);
					}
				} catch (ImageReadException e) {
					// Sanselan read failures become InvalidMediaFormatException; an IOException
					// while reading the bytes propagates unchanged.
					throw new InvalidMediaFormatException(String.format("Cannot read cover image %s: %s", new Object[] { imageFile.getName(),
							e.getMessage() }));
				}
			}
		}
	}

	/**
	 * Every type other than AUDIO takes the video branch.
	 */
	protected Pattern[] precompileRegexPatterns(File mediaFile, MediaFileType fileType) {
		Pattern[] compiledPatterns = null;
		if (fileType == MediaFileType.AUDIO) {
			// cache the audio regex patterns
			if (audioPatterns == null) {
				audioPatterns = compilePatterns(AUDIO_FILES);
			}
			compiledPatterns = audioPatterns;
		} else {
			// to avoid clashes with other cover images in the same folder, we add one additional pattern based on the name of the movie
			if (videoPatterns == null) {
				videoPatterns = compilePatterns(VIDEO_FILES);
			}
			// A new array is built on each video call because the first entry depends on the media
			// file; the cached videoPatterns array itself is never changed.
			compiledPatterns = new Pattern[videoPatterns.length + 1];
			// Pattern.quote makes characters such as "(" or "." match literally: for a name
			// without extension of "Alien (1979)", only "alien (1979).jpg" matches, in any case.
			String literalizedFileName = Pattern.quote(FileUtils.getFileNameWithoutExtension(mediaFile) + ".jpg");
			compiledPatterns[0] = Pattern.compile(literalizedFileName, Pattern.CASE_INSENSITIVE);
			for (int i = 1; i < compiledPatterns.length; i++) {
				compiledPatterns[i] = videoPatterns[i - 1];
			}
		}
		return compiledPatterns;
	}

	protected boolean fileMatches(File f, Pattern[] regexPatterns) {
		for (Pattern pattern : regexPatterns) {
			Matcher m = pattern.matcher(f.getName());
			// matches() needs the entire name to match, not just a part of it.
			if (m.matches()) {
				return true;
			}
		}
		return false;
	}

	private int patternIndex(File f, Pattern[] regexPatterns) {
		for (int i = 0; i < regexPatterns.length; i++) {
			if (regexPatterns[i].matcher(f.getName()).matches()) {
				return i;
			}
		}
		// Returns the array length when nothing matches, which ranks such a file after every
		// matching one.
		return regexPatterns.length;
	}

	private Pattern[] compilePatterns(String[] patterns) {
		Pattern[] result = new Pattern[patterns.length];
		for (int i = 0; i < patterns.length; i++) {
			// Compiled once per list and case-insensitive, so stored names and the patterns above
			// can differ in letter case.
			result[i] = Pattern.compile(patterns[i], Pattern.CASE_INSENSITIVE);
		}
		return result;
	}

}
