package org.zensaria.library.local.metadata.extractor;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Date;
import java.util.regex.Pattern;

import org.zensaria.library.entities.MediaItem;
import org.zensaria.library.entities.MetadataDescriptor;
import org.zensaria.library.local.metadata.LocalItemMetadata;
import org.zensaria.util.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract class for local file metadata extractors providing common functionality
 * 
 */
public abstract class AbstractLocalFileExtractor extends MetadataExtractor {
	/**
	 * The logger is named after the runtime subclass, so messages from shared code show which
	 * extractor produced them.
	 */
	protected final Logger log = LoggerFactory.getLogger(this.getClass());

	/**
	 * A descriptor shows that metadata was stored before. The result is true when the stored
	 * metadata is out of date or metadata has newly appeared.
	 */
	@Override
	public boolean isMetadataUpdated(File mediaFile, MediaItem mediaItem, MetadataDescriptor metadataDescriptor) {
		// A recorded metadata file that no longer exists in the media file's folder counts as
		// updated. An existing one counts only if it changed after the stored date; an equal
		// timestamp does not count.
		if (metadataDescriptor != null) {
			File metadataFile = new File(mediaFile.getParentFile(), metadataDescriptor.getIdentifier());
			if (metadataFile != null && metadataFile.exists()) {
				Date imageFileDate = FileUtils.getLastModifiedDate(metadataFile);
				if (imageFileDate.after(metadataDescriptor.getDateUpdated())) {
					return true;
				}
				return false;
			}
			return true;
		} else {
			// Without a descriptor, metadata counts as updated only if a metadata file can now be
			// found. Lookup failures report no change instead of propagating.
			try {
				return getMetadataFile(mediaFile, mediaItem.getFileType(), null) != null;
			} catch (IOException e) {
				return false;
			} catch (MetadataSourceNotAccessibleException e) {
				return false;
			}
		}
	}

	/**
	 * Descriptors from other extractor types are ignored, so every extractor can be offered every
	 * descriptor.
	 */
	@Override
	protected void retrieveMetadata(MetadataFile metadataDescriptor, LocalItemMetadata metadata) throws IOException,
			InvalidMediaFormatException, MetadataSourceNotAccessibleException {
		if (metadataDescriptor.getExtractorType() == getExtractorType()) {
			File mediaFile = (File) metadataDescriptor.getExtractable();
			// The identifier is a file name resolved against the media file's folder. The
			// extractable is therefore expected to be that media File.
			File metadataFile = new File(mediaFile.getParentFile(), metadataDescriptor.getIdentifier());

			// A missing file is only logged, so the metadata instance is left without this
			// extractor's data.
			if (metadataFile.exists()) {
				retrieveMetadata(metadata, metadataFile, mediaFile);
			} else {
				log.warn(String.format("Metadata file '%s' has not been found", metadataFile.getPath()));
			}
		}
	}

	/**
	 * Extract metadata from a metadata file associated with the media file
	 * 
	 * @param metadata
	 *            The metadata instance where data is written
	 * @param metadataFile
	 *            The metadata file denoting the metadata source
	 * @param mediaFile
	 *            The original media file
	 * @throws IOException
	 * @throws InvalidMediaFormatException
	 */
	protected abstract void retrieveMetadata(LocalItemMetadata metadata, File metadataFile, File mediaFile)
			throws IOException, InvalidMediaFormatException;

	/**
	 * Find a file with a specific name in a given folder
	 * 
	 * @param folder
	 *            The folder to search. It cannot be <code>null</code>
	 * @param fileName
	 *            The name of the file
	 * @param includeHidden
	 *            Should be file be included even if hidden
	 * @return The file instance or <code>null</code> if file not found
	 */
	protected File findFileInFolder(File folder, String fileName, boolean includeHidden) {
		// The name is quoted, so it is matched literally. The match is case-insensitive and must
		// cover the whole name, so "MyMovies.XML" matches "mymovies.xml".
		final Pattern fileNamePattern = Pattern.compile(Pattern.quote(fileName), Pattern.CASE_INSENSITIVE);
		File[] foundFiles = folder.listFiles(new FileFilter() {

			@Override
			public boolean accept(File file) {
				// This is equivalent to accepting hidden files only when includeHidden is set.
				if ((!includeHidden && !file.isHidden()) || includeHidden) {
					return fileNamePattern.matcher(file.getName()).matches();
				} else {
					return false;
				}
			}
		});

		// When several files match case-insensitively, the result depends on the listing order. A
		// null listing, such as for an unreadable folder, gives null.
		if (foundFiles != null && foundFiles.length > 0) {
			return foundFiles[0];
		} else {
			return null;
		}
	}

}
