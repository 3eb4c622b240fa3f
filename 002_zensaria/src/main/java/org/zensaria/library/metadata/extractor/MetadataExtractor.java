package org.zensaria.library.metadata.extractor;

import java.io.File;
import java.io.IOException;

import org.zensaria.library.entities.MediaItem;
import org.zensaria.library.entities.MetadataDescriptor;
import org.zensaria.library.entities.Repository;
import org.zensaria.library.metadata.ItemMetadata;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.library.metadata.MetadataFactory;

/**
 * Base metadata extractor class used for all extractors
 * 
 */
public abstract class MetadataExtractor {

	/**
	 * Extract metadata from a media file
	 * 
	 * @param mediaFile
	 *            the file which will be used for extracting the metadata
	 * @param fileType
	 * @param repository
	 *            repository where the file resides
	 * @return
	 * @throws IOException
	 * @throws InvalidMediaFormatException
	 */
	public ItemMetadata extract(File mediaFile, MediaFileType fileType, Repository repository) throws IOException, InvalidMediaFormatException {
		// The concrete class follows fileType, so retrieveMetadata implementations can cast to the
		// matching metadata class.
		ItemMetadata metadata = MetadataFactory.getMetadataInstance(fileType);
		MetadataFile metadataFile = getMetadataFile(mediaFile, fileType, repository);
		// Null means this extractor found nothing for the file; the caller gets null, never an
		// empty metadata object.
		if (metadataFile != null) {
			// Recorded before retrieval so the result lists its source. If retrieveMetadata
			// throws, the partly filled metadata is dropped along with the exception.
			metadata.getMetadataFiles().add(metadataFile);
			retrieveMetadata(metadataFile, metadata, fileType);
			metadataFile = null;
			return metadata;
		} else {
			return null;
		}
	}

	/**
	 * Get extractor type
	 * 
	 * @return
	 */
	public abstract ExtractorType getExtractorType();

	/**
	 * Is metadata for a particular item updated (stored metadata describing an item)
	 * 
	 * @param mediaFile
	 * @param mediaItem
	 * @param metadataDescriptor
	 * @return
	 */
	public abstract boolean isMetadataUpdated(File mediaFile, MediaItem mediaItem, MetadataDescriptor metadataDescriptor);

	/**
	 * Get the {@link MetadataFile} to be used for extraction for a particular item
	 * 
	 * @param mediaFile
	 * @param fileType
	 * @param repository
	 * @return
	 * @throws IOException
	 */
	protected abstract MetadataFile getMetadataFile(File mediaFile, MediaFileType fileType, Repository repository) throws IOException;

	/**
	 * Retrieve metadata from the metadata file into the metadata instance
	 * 
	 * @param metadataDescriptor
	 * @param metadata
	 * @param fileType
	 * @throws IOException
	 * @throws InvalidMediaFormatException
	 */
	protected abstract void retrieveMetadata(MetadataFile metadataDescriptor, ItemMetadata metadata, MediaFileType fileType) throws IOException,
			InvalidMediaFormatException;

}
