/*
 * Keeps the image library in step with scanned files; adding, updating and removing an image each
 * touch the image row, its folder, its metadata descriptors, its optional thumbnail and the search
 * index in a fixed order. Adding gets or creates the folder first so the image row can carry the
 * folder id, then writes descriptors under the new media item id, then indexes it. Removal clears
 * playlist entries and descriptors, deletes the row, prunes emptied folders upward, then drops the
 * thumbnail and index entry. The rest are paged queries, each paired with a count query for the
 * same filter.
 */
package org.zensaria.library.local.service;

import java.io.File;
import java.util.List;

import org.zensaria.config.Configuration;
import org.zensaria.db.dao.DAOFactory;
import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.Image;
import org.zensaria.library.entities.MetadataDescriptor;
import org.zensaria.library.entities.Repository;
import org.zensaria.library.local.metadata.ImageDescriptor;
import org.zensaria.library.local.metadata.ImageMetadata;
import org.zensaria.library.local.metadata.extractor.MetadataFile;
import org.zensaria.library.search.SearchManager;
import org.zensaria.library.service.Service;
import org.zensaria.util.ImageUtils;
import org.zensaria.util.Tupple;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageService implements Service {
	private static final Logger log = LoggerFactory.getLogger(ImageService.class);

	/**
	 * Null metadata is logged as a warning and nothing is written.
	 */
	public static void addImageToLibrary(ImageMetadata metadata, Repository repository) {
		if (metadata != null) {
			log.debug(String.format("Adding image into database: %s", metadata.getTitle()));

			// The folder is resolved before the image is built because the image needs its id; the
			// same hierarchy tuple is then passed to the search service.
			Tupple<Long, List<Tupple<Long, String>>> folderHierarchy = FolderService.createOrReadFolder(repository, metadata.getFilePath());
			// May be null when thumbnails are disabled or generation fails; the image is stored
			// either way.
			Long thumbnailId = createThumbnail(metadata);
			// The file name is the last path element, e.g. "trip/beach.jpg" gives "beach.jpg".
			Image image = new Image(metadata.getTitle(), metadata.getContainer(), new File(metadata.getFilePath()).getName(),
				metadata.getFilePath(), metadata.getFileSize(), folderHierarchy.getValueA(), repository.getId(), metadata.getDate());
			image.setWidth(metadata.getWidth());
			image.setHeight(metadata.getHeight());
			image.setColorDepth(metadata.getColorDepth());
			image.setDescription(metadata.getDescription());
			image.setThumbnailId(thumbnailId);
			image.setRotation(metadata.getExifRotation());
			image.setChromaSubsampling(metadata.getChromaSubsampling());
			image.setDirty(metadata.isDirty());
			// The id returned by create is the key for the descriptors and the search entry below.
			Long mediaItemId = DAOFactory.getImageDAO().create(image);

			// One descriptor per metadata file, recording its extractor type, last-updated date
			// and identifier against the new media item.
			for (MetadataFile metadataFile : metadata.getMetadataFiles()) {
				MetadataDescriptor metadataDescriptor = new MetadataDescriptor(metadataFile.getExtractorType(), mediaItemId,
					metadataFile.getLastUpdatedDate(), metadataFile.getIdentifier());
				DAOFactory.getMetadataDescriptorDAO().create(metadataDescriptor);
			}

			SearchService.makeImageSearchable(mediaItemId, image, repository, folderHierarchy);

		} else {
			log.warn("Image cannot be added to the library because no metadata has been provided");
		}

	}

	/**
	 * An id with no stored image is logged as a warning and nothing is changed.
	 */
	public static void removeImageFromLibrary(Long mediaItemId) {
		Image image = getImage(mediaItemId);
		if (image != null) {
			log.debug(String.format("Removing image from database: %s", image.getTitle()));

			// Playlist entries and metadata descriptors for the item are cleared before the image
			// row is deleted.
			PlaylistService.removeMediaItemFromPlaylists(mediaItemId);
			DAOFactory.getMetadataDescriptorDAO().removeMetadataDescriptorsForMedia(mediaItemId);
			DAOFactory.getImageDAO().delete(image.getId());
			// Runs after the row is deleted so that the folder's media count no longer includes
			// this image; otherwise the folder would never count as empty.
			FolderService.removeFolderAndItsParents(image.getFolderId(), SearchManager.getInstance().localIndexer());
			// Uses the thumbnail id of the image read before deletion.
			removeThumbnail(image);
			SearchService.makeImageUnsearchable(mediaItemId, image);
		} else {
			log.warn("Image cannot be removed from the library because it cannot be found");
		}

	}

	/**
	 * Keeps id, file name, folder and repository from the stored image and takes every other field
	 * from the new metadata.
	 */
	public static void updateImageInLibrary(ImageMetadata metadata, Long mediaItemId) {
		if (metadata != null) {
			log.debug(String.format("Updating image in database: %s", metadata.getTitle()));

			Image image = getImage(mediaItemId);
			// A new thumbnail is made before the old one is removed below, so the row always names
			// the new one.
			Long thumbnailId = createThumbnail(metadata);
			Image updatedImage = new Image(metadata.getTitle(), metadata.getContainer(), image.getFileName(), metadata.getFilePath(),
				metadata.getFileSize(), image.getFolderId(), image.getRepositoryId(), metadata.getDate());
			updatedImage.setId(image.getId());
			updatedImage.setDescription(metadata.getDescription());
			updatedImage.setWidth(metadata.getWidth());
			updatedImage.setHeight(metadata.getHeight());
			updatedImage.setColorDepth(metadata.getColorDepth());
			updatedImage.setThumbnailId(thumbnailId);
			updatedImage.setRotation(metadata.getExifRotation());
			updatedImage.setChromaSubsampling(metadata.getChromaSubsampling());
			updatedImage.setDirty(metadata.isDirty());
			DAOFactory.getImageDAO().update(updatedImage);

			// All old descriptors are dropped and rebuilt from the current metadata files rather
			// than merged.
			DAOFactory.getMetadataDescriptorDAO().removeMetadataDescriptorsForMedia(mediaItemId);
			for (MetadataFile metadataFile : metadata.getMetadataFiles()) {
				MetadataDescriptor metadataDescriptor = new MetadataDescriptor(metadataFile.getExtractorType(), mediaItemId,
					metadataFile.getLastUpdatedDate(), metadataFile.getIdentifier());
				DAOFactory.getMetadataDescriptorDAO().create(metadataDescriptor);
			}

			// Deletes the previous thumbnail, whose id comes from the image as it was before the
			// update.
			removeThumbnail(image);
			// Repository and folder hierarchy are read again from the stored ids, since update has
			// no Repository argument.
			SearchService.makeImageSearchable(mediaItemId, updatedImage, RepositoryService.getRepository(updatedImage.getRepositoryId()),
				FolderService.getFolderHierarchy(updatedImage.getFolderId()));
		} else {
			log.warn("Image cannot be updated in the library because no metadata has been provided");
		}

	}

	public static Image getImage(Long imageId) {
		return DAOFactory.getImageDAO().read(imageId);
	}

	/**
	 * Paged list; getNumberOfImagesForFolder returns the total for the same folder and access
	 * group.
	 */
	public static List<Image> getListOfImagesForFolder(Long folderId, AccessGroup accessGroup, int startingIndex, int requestedCount) {
		return DAOFactory.getImageDAO().retrieveImagesForFolder(folderId, accessGroup, startingIndex, requestedCount);
	}

	public static int getNumberOfImagesForFolder(Long folderId, AccessGroup accessGroup) {
		return DAOFactory.getImageDAO().retrieveImagesForFolderCount(folderId, accessGroup);
	}

	public static List<Image> getListOfImagesForPlaylist(Long playlistId, AccessGroup accessGroup, int startingIndex, int requestedCount) {
		return DAOFactory.getImageDAO().retrieveImagesForPlaylist(playlistId, accessGroup, startingIndex, requestedCount);
	}

	public static int getNumberOfImagesForPlaylist(Long playlistId, AccessGroup accessGroup) {
		return DAOFactory.getImageDAO().retrieveImagesForPlaylistCount(playlistId, accessGroup);
	}

	public static List<Image> getListOfImagesForYear(Integer year, AccessGroup accessGroup, int startingIndex, int requestedCount) {
		return DAOFactory.getImageDAO().retrieveImagesForYear(year, accessGroup, startingIndex, requestedCount);
	}

	public static int getNumberOfImagesForYear(Integer year, AccessGroup accessGroup) {
		return DAOFactory.getImageDAO().retrieveImagesForYearCount(year, accessGroup);
	}

	/**
	 * Years and then months of a year form a browse path ending in getListOfImagesForMonthAndYear;
	 * each step has a count method.
	 */
	public static List<Integer> getListOfImagesCreationYears(AccessGroup accessGroup, int startingIndex, int requestedCount) {
		return DAOFactory.getImageDAO().retrieveImagesCreationYears(accessGroup, startingIndex, requestedCount);
	}

	public static int getNumberOfImagesCreationYears(AccessGroup accessGroup) {
		return DAOFactory.getImageDAO().retrieveImagesCreationYearsCount(accessGroup);
	}

	public static List<Integer> getListOfImagesCreationMonths(Integer year, AccessGroup accessGroup, int startingIndex, int requestedCount) {
		return DAOFactory.getImageDAO().retrieveImagesCreationMonths(year, accessGroup, startingIndex, requestedCount);
	}

	public static int getNumberOfImagesCreationMonths(Integer year, AccessGroup accessGroup) {
		return DAOFactory.getImageDAO().retrieveImagesCreationMonthsCount(year, accessGroup);
	}

	public static List<Image> getListOfImagesForMonthAndYear(Integer month, Integer year, AccessGroup accessGroup, int startingIndex, int requestedCount) {
		return DAOFactory.getImageDAO().retrieveImagesForMonthOfYear(month, year, accessGroup, startingIndex, requestedCount);
	}

	public static int getNumberOfImagesForMonthAndYear(Integer month, Integer year, AccessGroup accessGroup) {
		return DAOFactory.getImageDAO().retrieveImagesForMonthOfYearCount(month, year, accessGroup);
	}

	public static List<Image> getListOfAllImages(AccessGroup accessGroup, int startingIndex, int requestedCount) {
		return DAOFactory.getImageDAO().retrieveAllImages(accessGroup, startingIndex, requestedCount);
	}

	public static int getNumberOfAllImages(AccessGroup accessGroup) {
		return DAOFactory.getImageDAO().retrieveAllImagesCount(accessGroup);
	}

	/**
	 * An image without a thumbnail needs no cover image deletion.
	 */
	private static void removeThumbnail(Image image) {
		if (image.getThumbnailId() != null) {
			DAOFactory.getCoverImageDAO().delete(image.getThumbnailId());
		}
	}

	/**
	 * Uses the cover image carried in the metadata if any, else loads the file itself, and passes
	 * the EXIF rotation on; any Throwable is logged and gives null, as does disabled thumbnail
	 * generation.
	 */
	private static Long createThumbnail(ImageMetadata metadata) {
		if (Configuration.isGenerateLocalThumbnailForImages()) {
			try {
				ImageDescriptor coverImage = metadata.getCoverImage();
				if (coverImage == null) {
					coverImage = ImageUtils.loadImage(new File(metadata.getFilePath()));
				}
				return CoverImageService.createCoverImage(coverImage, metadata.getExifRotation());
			} catch (Throwable e) {
				log.warn(String.format("Cannot convert image to JPG. Message: %s", e.getMessage()));
				return null;
			}
		} else {
			return null;
		}
	}

}
