/*
 * Decides for local-file extractors whether an item's stored metadata is out of date. It resolves
 * the descriptor's identifier as a file name in the media file's folder and compares that file's
 * modification date with the descriptor's update date. With no descriptor, it reports an update
 * whenever the subclass can now find a metadata file.
 */
package org.zensaria.library.metadata.extractor;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.zensaria.library.entities.MediaItem;
import org.zensaria.library.entities.MetadataDescriptor;
import org.zensaria.util.FileUtils;

/**
 * Base metadata extractor class for local file based extractors (e.g. cover images)
 * 
 */
public abstract class AbstractLocalFileExtractor extends MetadataExtractor {

	@Override
	public boolean isMetadataUpdated(File mediaFile, MediaItem mediaItem, MetadataDescriptor metadataDescriptor) {
		if (metadataDescriptor != null) {
			// get image file
			File metadataFile = new File(mediaFile.getParentFile(), metadataDescriptor.getIdentifier());
			if (metadataFile != null && metadataFile.exists()) {
				Date imageFileDate = FileUtils.getLastModifiedDate(metadataFile);
				// Strictly later counts as updated; an equal timestamp does not.
				if (imageFileDate.after(metadataDescriptor.getDateUpdated())) {
					return true;
				} else {
					return false;
				}
			} else {
				// A recorded metadata file that has since vanished counts as updated, so the item
				// gets re-extracted.
				return true;
			}
		} else {
			try {
				return getMetadataFile(mediaFile, mediaItem.getFileType(), null) != null;
			} catch (IOException e) {
				return false;
			}
		}
	}
}
