/*
 * Offers an image in its own DLNA format and, when the renderer profile has a matching image
 * transcoding definition for the ORIGINAL quality, also in the JPEG formats the original can be
 * resized to. Resized versions are delivered as in-memory streams. getMediaInfoForProfile joins
 * the two version lists, and retrieveTranscodedMediaInfo lists resized versions only when
 * fileCanBeTranscoded accepts the image through getMatchingTranscodingDefinitions and matches.
 * Delivering a resized version first looks the version up again, then reads the source (local
 * file, RAW thumbnail or URL) and resizes it to the bounds of the target format. The resulting
 * bytes go into a static cache shared by every request.
 */
package org.zensaria.delivery.resource;

import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.zensaria.delivery.Client;
import org.zensaria.delivery.DeliveryContainer;
import org.zensaria.delivery.ImageMediaInfo;
import org.zensaria.delivery.StreamDeliveryContainer;
import org.zensaria.delivery.resource.transcode.ImageTranscodingDefinition;
import org.zensaria.delivery.resource.transcode.ImageTranscodingMatch;
import org.zensaria.delivery.resource.transcode.ImageTranscodingProfilesProvider;
import org.zensaria.delivery.resource.transcode.TranscodingCache;
import org.zensaria.delivery.resource.transcode.TranscodingConfiguration;
import org.zensaria.delivery.resource.transcode.TranscodingDefinition;
import org.zensaria.dlna.DLNAConstants;
import org.zensaria.dlna.ImageContainer;
import org.zensaria.dlna.MediaFormatProfile;
import org.zensaria.dlna.MediaFormatProfileResolver;
import org.zensaria.dlna.UnsupportedDLNAMediaFileFormatException;
import org.zensaria.external.DCRawWrapper;
import org.zensaria.library.entities.Image;
import org.zensaria.library.local.service.MediaService;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.profile.DeliveryQuality.QualityType;
import org.zensaria.profile.Profile;
import org.zensaria.util.FileUtils;
import org.zensaria.util.HttpClient;
import org.zensaria.util.ImageUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Delivery engine for images. Besides its own format an image is offered as the smaller JPEG
 * formats when a transcoding definition of the profile matches it; those are made by resizing the
 * image.
 */
public class ImageDeliveryEngine extends AbstractDeliveryEngine<ImageMediaInfo, Image> {
	private static final Logger log = LoggerFactory.getLogger(ImageDeliveryEngine.class);

	/**
	 * Created lazily by getInstance, which is synchronized so that concurrent first calls still
	 * create only one engine.
	 */
	private static ImageDeliveryEngine instance;

	/**
	 * Holds the last resized image. Lookup, resizing and storing run under its lock, so two requests
	 * cannot interleave between the cache check and the store.
	 */
	private static TranscodingCache transcodingCache = new TranscodingCache();

	private ImageDeliveryEngine() {
	}

	public static synchronized ImageDeliveryEngine getInstance() {
		if (instance == null) {
			instance = new ImageDeliveryEngine();
		}
		return instance;
	}

	/**
	 * The original version if the profile lists it, then the resized versions. An image whose
	 * format cannot be resolved has none.
	 */
	@Override
	public List<ImageMediaInfo> getMediaInfoForProfile(Image image, Profile rendererProfile) {
		List<ImageMediaInfo> result = new ArrayList<ImageMediaInfo>();
		try {
			// retrieveOriginalMediaInfo always puts an ORIGINAL list, so get never returns null
			// here. A version whose MIME type the profile does not give is left out.
			for (ImageMediaInfo mediaInfo : retrieveOriginalMediaInfo(image, rendererProfile).get(QualityType.ORIGINAL)) {
				if (mediaInfo.getMimeType() != null) {
					result.add(mediaInfo);
				}
			}
			// The size of a resized image is unknown until it is made, so null is passed as file
			// size. The map is empty when no definition matches, and get then returns null.
			List<ImageMediaInfo> resizedMediaInfos = retrieveTranscodedMediaInfo(image, rendererProfile, null).get(QualityType.ORIGINAL);
			if (resizedMediaInfos != null) {
				result.addAll(resizedMediaInfos);
			}
		} catch (UnsupportedDLNAMediaFileFormatException e) {
			// The result keeps any versions added before the format failed to resolve.
			log.warn(String.format("Cannot resolve versions of %s: %s", image.getFileName(), e.getMessage()));
		}
		return result;
	}

	@Override
	protected LinkedHashMap<QualityType, List<ImageMediaInfo>> retrieveOriginalMediaInfo(Image image, Profile rendererProfile) throws UnsupportedDLNAMediaFileFormatException {
		MediaFormatProfile format = MediaFormatProfileResolver.resolveImageFormat(image.getFileName(), image.getContainer(), image.getWidth(), image.getHeight());
		List<ImageMediaInfo> mediaInfos = new ArrayList<ImageMediaInfo>();
		// Marked as not transcoded. The MIME type is null when the profile does not list the
		// format, and getMediaInfoForProfile drops such a version.
		mediaInfos.add(new ImageMediaInfo(image.getId(), format, image.getFileSize(), image.getWidth(), image.getHeight(), false, rendererProfile.getMimeType(format),
				QualityType.ORIGINAL));
		LinkedHashMap<QualityType, List<ImageMediaInfo>> result = new LinkedHashMap<QualityType, List<ImageMediaInfo>>();
		result.put(QualityType.ORIGINAL, mediaInfos);
		return result;
	}

	/**
	 * The JPEG formats smaller than the original that the profile lists, in the default quality,
	 * with the size the resized image will have.
	 */
	@Override
	protected LinkedHashMap<QualityType, List<ImageMediaInfo>> retrieveTranscodedMediaInfo(Image image, Profile rendererProfile, Long fileSize)
			throws UnsupportedDLNAMediaFileFormatException {
		LinkedHashMap<QualityType, List<ImageMediaInfo>> result = new LinkedHashMap<QualityType, List<ImageMediaInfo>>();
		// Without a matching ORIGINAL definition the map stays empty rather than holding an empty
		// list.
		if (fileCanBeTranscoded(image, rendererProfile)) {
			MediaFormatProfile originalFormat = MediaFormatProfileResolver.resolveImageFormat(image.getFileName(), image.getContainer(), image.getWidth(),
					image.getHeight());
			// The targets are the formats the provider offers for the original format. Sorting
			// lists the versions in the natural order of the formats.
			List<MediaFormatProfile> targetFormats = ImageTranscodingProfilesProvider.getAvailableTranscodingProfiles(Collections.singletonList(originalFormat));
			Collections.sort(targetFormats);
			List<ImageMediaInfo> mediaInfos = new ArrayList<ImageMediaInfo>();
			for (MediaFormatProfile targetFormat : targetFormats) {
				// A format the profile gives no MIME type for is not offered.
				if (rendererProfile.getMimeType(targetFormat) != null) {
					// Null when the original size is unknown, so that version is listed with null
					// width and height.
					Dimension size = getResizedDimensions(image, targetFormat);
					mediaInfos.add(new ImageMediaInfo(image.getId(), targetFormat, fileSize, size != null ? (int) size.getWidth() : null, size != null ? (int) size
							.getHeight() : null, true, rendererProfile.getMimeType(targetFormat), QualityType.ORIGINAL));
				}
			}
			result.put(QualityType.ORIGINAL, mediaInfos);
		}
		return result;
	}

	/**
	 * The first image definition of each quality whose match accepts the image
	 */
	@Override
	protected Map<QualityType, TranscodingDefinition> getMatchingTranscodingDefinitions(Image image, Profile rendererProfile, boolean prepareHardSubs) {
		// The LinkedHashMap keeps the qualities in the order getTranscodingConfigurations returns
		// them. prepareHardSubs plays no part for images.
		Map<QualityType, TranscodingDefinition> result = new LinkedHashMap<QualityType, TranscodingDefinition>();
		for (Map.Entry<QualityType, TranscodingConfiguration> entry : getTranscodingConfigurations(image, rendererProfile).entrySet()) {
			for (TranscodingDefinition trDef : entry.getValue().getDefinitions(MediaFileType.IMAGE)) {
				if (matches((ImageTranscodingDefinition) trDef, image)) {
					result.put(entry.getKey(), trDef);
					// Only the first matching definition of a quality is kept.
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Resized images are kept in the cache, so a renderer asking for the same image again gets it
	 * without a new resize.
	 */
	@Override
	protected DeliveryContainer retrieveTranscodedResource(Image image, MediaFormatProfile selectedVersion, QualityType selectedQuality, Double timeOffsetInSeconds,
			Double durationInSeconds, Client client) throws IOException, UnsupportedDLNAMediaFileFormatException {
		// Looks the version up again, so a version the profile does not offer fails with
		// FileNotFoundException before any source is read.
		ImageMediaInfo mediaInfo = retrieveTranscodedMediaInfoForVersion(image, selectedVersion, selectedQuality, client.getRendererProfile());
		if (mediaInfo == null) {
			throw new FileNotFoundException(String.format("Version %s of image %s cannot be found", selectedVersion, image.getFileName()));
		}
		byte[] transcodedImageBytes = null;
		// Lookup, resize and store run under one lock, so two requests cannot interleave between
		// the cache check and the store.
		synchronized (transcodingCache) {
			if (transcodingCache.isInCache(image.getId(), selectedVersion)) {
				transcodedImageBytes = transcodingCache.getCachedBytes();
			} else {
				transcodedImageBytes = transcodeImage(image, selectedVersion);
				transcodingCache.storeInCache(image.getId(), selectedVersion, transcodedImageBytes);
			}
		}
		// The size given is the length of the resized bytes. Width and height come from the media
		// info, which getResizedDimensions computed from the same bounds.
		return new StreamDeliveryContainer(new ByteArrayInputStream(transcodedImageBytes), new ImageMediaInfo(image.getId(), selectedVersion,
				Long.valueOf(transcodedImageBytes.length), mediaInfo.getWidth(), mediaInfo.getHeight(), true, mediaInfo.getMimeType(), selectedQuality));
	}

	@Override
	protected ImageMediaInfo retrieveTranscodedMediaInfoForVersion(Image image, MediaFormatProfile selectedVersion, QualityType selectedQuality, Profile rendererProfile)
			throws UnsupportedDLNAMediaFileFormatException {
		// Only the ORIGINAL quality is ever filled, so for any other quality the list passed on is
		// null.
		return findMediaInfoForFileProfile(retrieveTranscodedMediaInfo(image, rendererProfile, null).get(selectedQuality), selectedVersion);
	}

	@Override
	protected boolean fileCanBeTranscoded(Image image, Profile rendererProfile) {
		// Only a definition for the ORIGINAL quality makes an image resizable.
		return getMatchingTranscodingDefinitions(image, rendererProfile, false).containsKey(QualityType.ORIGINAL);
	}

	/**
	 * Only the resized versions are transcoded; the original format is delivered as it is.
	 */
	@Override
	protected boolean fileWillBeTranscoded(Image image, MediaFormatProfile selectedVersion, QualityType selectedQuality, Profile rendererProfile)
			throws UnsupportedDLNAMediaFileFormatException {
		return retrieveTranscodedMediaInfoForVersion(image, selectedVersion, selectedQuality, rendererProfile) != null;
	}

	private boolean matches(ImageTranscodingDefinition trDef, Image image) {
		// Any one match of the definition suffices, and a definition without matches never accepts
		// an image. Both the container and the chroma subsampling of the image are checked.
		for (ImageTranscodingMatch match : trDef.getMatches()) {
			if (match.matches(image.getContainer(), image.getChromaSubsampling())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Null when the size of the original is not known.
	 */
	private Dimension getResizedDimensions(Image image, MediaFormatProfile targetFormat) {
		// Width and height are unboxed below, so both must be known.
		if (image.getWidth() == null || image.getHeight() == null) {
			return null;
		}
		int[] bounds = getBounds(targetFormat);
		return ImageUtils.getResizedDimensions(image.getWidth(), image.getHeight(), bounds[0], bounds[1]);
	}

	/**
	 * Bounding box of a JPEG format: SM 640x480, MED 1024x768, LRG 4096x4096
	 */
	private int[] getBounds(MediaFormatProfile targetFormat) {
		// Any format other than SM and MED gets the LRG bounds.
		if (targetFormat == MediaFormatProfile.JPEG_SM) {
			return new int[] { DLNAConstants.JPEG_SM_MAX_WIDTH, DLNAConstants.JPEG_SM_MAX_HEIGHT };
		} else if (targetFormat == MediaFormatProfile.JPEG_MED) {
			return new int[] { DLNAConstants.JPEG_MED_MAX_WIDTH, DLNAConstants.JPEG_MED_MAX_HEIGHT };
		}
		return new int[] { DLNAConstants.JPEG_LRG_MAX_WIDTH, DLNAConstants.JPEG_LRG_MAX_HEIGHT };
	}

	/**
	 * Local images are read from their file, RAW images through the thumbnail DCRAW extracts from
	 * them, online images from their URL.
	 */
	private byte[] transcodeImage(Image image, MediaFormatProfile targetFormat) throws IOException {
		byte[] imageBytes = null;
		if (image.isLocalMedia()) {
			File imageFile = MediaService.getFile(image.getId());
			// Checked before reading, so a missing local file fails with a message naming its
			// path.
			if (!imageFile.exists()) {
				throw new FileNotFoundException(String.format("Image cannot be transcoded because file %s doesn't exist", imageFile.getAbsolutePath()));
			}
			// A RAW file is not resized itself; the thumbnail DCRawWrapper extracts from it is
			// used instead.
			imageBytes = image.getContainer() == ImageContainer.RAW ? DCRawWrapper.retrieveThumbnailFromRawFile(FileUtils.getProperFilePath(imageFile)) : FileUtils
					.readFileBytes(imageFile);
		} else {
			// A media item that is not local is fetched over HTTP from its file path, which holds
			// its URL.
			imageBytes = HttpClient.retrieveBinaryFileFromURL(image.getFilePath());
		}
		int[] bounds = getBounds(targetFormat);
		// Uses the same bounds as getResizedDimensions, so the delivered image agrees with the
		// advertised size.
		return ImageUtils.resizeImageAsJPG(imageBytes, bounds[0], bounds[1]).getImageData();
	}
}
