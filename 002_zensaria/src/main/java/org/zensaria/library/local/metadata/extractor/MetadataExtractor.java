package org.zensaria.library.local.metadata.extractor;

import java.io.File;
import java.io.IOException;

import org.zensaria.library.entities.MediaItem;
import org.zensaria.library.entities.MetadataDescriptor;
import org.zensaria.library.entities.Repository;
import org.zensaria.library.local.metadata.LocalItemMetadata;
import org.zensaria.library.local.metadata.MetadataFactory;
import org.zensaria.library.metadata.MediaFileType;

/**
 * Base class that should be used for implementing a local media metadata extractor
 * 
 */
public abstract class MetadataExtractor {

	/**
	 * Check if local metadata is available for a given media file and if it is, extract it into an instance of metadata descriptor
	 * 
	 * @param mediaFile
	 *            Media file to extract metadata for
	 * @param fileType
	 *            Type of the file
	 * @param repository
	 *            Repository where file is located
	 * @return Metadata instance or <code>null</code> if no metadata found
	 * @throws IOException
	 * @throws InvalidMediaFormatException
	 * @throws MetadataSourceNotAccessibleException
	 */
	public LocalItemMetadata extract(File mediaFile, MediaFileType fileType, Repository repository) throws IOException,
			InvalidMediaFormatException, MetadataSourceNotAccessibleException {
		// The instance is created before the lookup and is discarded when no metadata file is
		// found.
		LocalItemMetadata metadata = MetadataFactory.getMetadataInstance(fileType);
		MetadataFile metadataFile = getMetadataFile(mediaFile, fileType, repository);
		if (metadataFile != null) {
			// The metadata file is registered on the result before retrieval runs, so it is listed
			// on the same instance that retrieval fills in.
			metadata.getMetadataFiles().add(metadataFile);
			// Exceptions from retrieval propagate, and no metadata is returned for this file.
			retrieveMetadata(metadataFile, metadata);
			metadataFile = null;
			return metadata;
		}
		// Null means this extractor found no source. It does not mean an error occurred.
		return null;
	}

	/**
	 * Identify the extractor type
	 * 
	 * @return Extractor type
	 */
	public abstract ExtractorType getExtractorType();

	/**
	 * Check if local metadata for a media file is in sync, i.e. the data in DB corresponds to data in fs.
	 * 
	 * @param mediaFile
	 *            Media file to check metadata for
	 * @param mediaItem
	 *            Media item representing the file in the DB
	 * @param metadataDescriptor
	 *            Descriptor identifying the metadata file in DB. Can be <code>null</code> if no local media metadata exists
	 * @return True or false depending on whether the metadata is in sync
	 */
	public abstract boolean isMetadataUpdated(File mediaFile, MediaItem mediaItem, MetadataDescriptor metadataDescriptor);

	/**
	 * Find the metadata file for the given media file
	 * 
	 * @param mediaFile
	 *            Media file where metadata should reside for
	 * @param fileType
	 *            Type of the file
	 * @param repository
	 *            Repository where file is located
	 * @return The metadata file found or <code>null</code> if not found
	 * @throws IOException
	 * @throws MetadataSourceNotAccessibleException
	 */
	protected abstract MetadataFile getMetadataFile(File mediaFile, MediaFileType fileType, Repository repository) throws IOException,
			MetadataSourceNotAccessibleException;

	/**
	 * Extract metadata from a metadata file associated with the media file
	 * 
	 * @param metadataFile
	 *            The metadata file instance to extract metadata from
	 * @param metadata
	 *            The metadata instance where data is written
	 * @throws IOException
	 * @throws InvalidMediaFormatException
	 * @throws MetadataSourceNotAccessibleException
	 */
	protected abstract void retrieveMetadata(MetadataFile metadataFile, LocalItemMetadata metadata) throws IOException,
			InvalidMediaFormatException, MetadataSourceNotAccessibleException;
}
