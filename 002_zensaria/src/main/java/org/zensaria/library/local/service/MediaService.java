/*
 * Static front to the media item, cover image, metadata descriptor and metadata extractor
 * configuration DAOs. Most methods pass straight through; updateMetadataExtractorConfigs has its
 * own logic and rewrites the stored extractor list for a file type when the requested set differs
 * from what is stored.
 */
package org.zensaria.library.local.service;

import java.io.File;
import java.util.List;

import org.zensaria.db.dao.DAOFactory;
import org.zensaria.library.entities.CoverImage;
import org.zensaria.library.entities.MediaItem;
import org.zensaria.library.entities.MetadataDescriptor;
import org.zensaria.library.entities.MetadataExtractorConfig;
import org.zensaria.library.local.metadata.extractor.ExtractorType;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.library.service.Service;
import org.zensaria.util.FileUtils;

public class MediaService implements Service {

	/**
	 * The file's path is converted with FileUtils.getProperFilePath before the DAO looks it up by
	 * path.
	 */
	public static boolean isMediaPresentInLibrary(File mediaFile) {
		return DAOFactory.getMediaItemDAO().isMediaItemPresent(FileUtils.getProperFilePath(mediaFile));
	}

	public static MediaItem getMediaItem(String filePath, boolean ignoreCase) {
		return DAOFactory.getMediaItemDAO().getMediaItem(filePath, ignoreCase);
	}

	public static MediaItem readMediaItemById(Long id) {
		return DAOFactory.getMediaItemDAO().read(id);
	}

	public static File getFile(Long mediaItemId) {
		return DAOFactory.getMediaItemDAO().getFile(mediaItemId);
	}

	public static CoverImage getCoverImage(Long coverImageId) {
		return DAOFactory.getCoverImageDAO().read(coverImageId);
	}

	public static void markMediaItemAsDirty(Long mediaItemId) {
		DAOFactory.getMediaItemDAO().markMediaItemAsDirty(mediaItemId);
	}

	public static void markMediaItemsAsDirty(MediaFileType fileType) {
		DAOFactory.getMediaItemDAO().markMediaItemsAsDirty(fileType);
	}

	public static void markMediaItemAsRead(Long mediaItemId) {
		DAOFactory.getMediaItemDAO().markMediaItemAsRead(mediaItemId);
	}

	/**
	 * The bookmark position is given in seconds.
	 */
	public static void setMediaItemBookmark(Long mediaItemId, Integer seconds) {
		DAOFactory.getMediaItemDAO().setMediaItemBookmark(mediaItemId, seconds);
	}

	public static List<MediaItem> getMediaItemsInRepository(Long repositoryId) {
		return DAOFactory.getMediaItemDAO().getMediaItemsInRepository(repositoryId);
	}

	public static List<MediaItem> getMediaItemsInRepository(Long repositoryId, MediaFileType fileType) {
		return DAOFactory.getMediaItemDAO().getMediaItemsInRepository(repositoryId, fileType);
	}

	public static List<MediaItem> getDirtyMediaItemsInRepository(Long repositoryId) {
		return DAOFactory.getMediaItemDAO().getDirtyMediaItemsInRepository(repositoryId);
	}

	public static MetadataDescriptor getMetadataDescriptorForMediaItem(Long mediaItemId, ExtractorType extractorType) {
		return DAOFactory.getMetadataDescriptorDAO().retrieveMetadataDescriptorForMedia(mediaItemId, extractorType);
	}

	public static List<MetadataExtractorConfig> getMetadataExtractorConfigs(MediaFileType fileType) {
		return DAOFactory.getMetadataExtractorConfigDAO().retrieveByMediaFileType(fileType);
	}

	/**
	 * Returns true only when the stored configs were replaced.
	 */
	public static boolean updateMetadataExtractorConfigs(List<ExtractorType> extractors, MediaFileType fileType) {
		List<MetadataExtractorConfig> existingConfigs = MediaService.getMetadataExtractorConfigs(fileType);
		boolean updateNecessary = false;
		// Equal size with every stored extractor present in the request counts as unchanged, so
		// order does not matter: stored [A, B] and requested [B, A] gives no update, while
		// requested [A, C] gives an update because B is missing.
		if (extractors.size() == existingConfigs.size()) {
			for (MetadataExtractorConfig existingConfig : existingConfigs) {
				if (!extractors.contains(existingConfig.getExtractorType())) {
					updateNecessary = true;
				}
			}
		} else {
			updateNecessary = true;
		}

		// On change every stored config is deleted first, then one config per requested extractor
		// is created in list order with that extractor's default priority, so any earlier
		// priorities are lost.
		if (updateNecessary) {
			// configuration has changed, remove the old and set the new extractors with their default priorities
			for (MetadataExtractorConfig config : existingConfigs) {
				DAOFactory.getMetadataExtractorConfigDAO().delete(config.getId());
			}
			for (ExtractorType extractor : extractors) {
				MetadataExtractorConfig newConfig = new MetadataExtractorConfig(fileType, extractor, extractor.getDefaultPriority());
				DAOFactory.getMetadataExtractorConfigDAO().create(newConfig);
			}

		}

		return updateNecessary;
	}
}
