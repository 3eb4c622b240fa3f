package org.zensaria.delivery.resource;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.zensaria.delivery.Client;
import org.zensaria.delivery.DeliveryContainer;
import org.zensaria.delivery.MediaFormatProfileResource;
import org.zensaria.delivery.OnlineInputStream;
import org.zensaria.delivery.StreamDeliveryContainer;
import org.zensaria.delivery.resource.transcode.TranscodingConfiguration;
import org.zensaria.delivery.resource.transcode.TranscodingDefinition;
import org.zensaria.dlna.MediaFormatProfile;
import org.zensaria.dlna.UnsupportedDLNAMediaFileFormatException;
import org.zensaria.library.entities.MediaItem;
import org.zensaria.library.local.service.MediaService;
import org.zensaria.library.online.AbstractUrlExtractor;
import org.zensaria.library.online.ContentURLContainer;
import org.zensaria.profile.DeliveryQuality;
import org.zensaria.profile.DeliveryQuality.QualityType;
import org.zensaria.profile.Profile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Delivers media items of one type, either as they are or transcoded, and describes the versions a
 * renderer can get.
 * 
 * @param <RI>
 *            description of a version of the item
 * @param <MI>
 *            the media item type
 */
public abstract class AbstractDeliveryEngine<RI extends MediaFormatProfileResource, MI extends MediaItem> {
	private static final Logger log = LoggerFactory.getLogger(AbstractDeliveryEngine.class);

	/**
	 * Delivers the item in the selected version and quality
	 */
	public DeliveryContainer deliver(MI mediaItem, MediaFormatProfile selectedVersion, QualityType selectedQuality, Double timeOffsetInSeconds, Double durationInSeconds,
			Client client) throws UnsupportedDLNAMediaFileFormatException, IOException {
		if (fileWillBeTranscoded(mediaItem, selectedVersion, selectedQuality, client.getRendererProfile())) {
			log.debug(String.format("Delivering transcoded version %s of %s", selectedVersion, mediaItem.getFileName()));
			return retrieveTranscodedResource(mediaItem, selectedVersion, selectedQuality, timeOffsetInSeconds, durationInSeconds, client);
		}
		log.debug(String.format("Delivering original version %s of %s", selectedVersion, mediaItem.getFileName()));
		return retrieveOriginalResource(mediaItem, selectedVersion, selectedQuality, client);
	}

	/**
	 * All versions the renderer can get, the default quality first. The default quality offers the
	 * transcoded versions when the item is transcoded in it, otherwise the original versions the
	 * profile lists. An item whose versions cannot be resolved gets an empty list.
	 */
	public List<RI> getMediaInfoForProfile(MI mediaItem, Profile rendererProfile) {
		List<RI> result = new ArrayList<RI>();
		try {
			LinkedHashMap<QualityType, List<RI>> transcodedMediaInfos = fileCanBeTranscoded(mediaItem, rendererProfile) ? retrieveTranscodedMediaInfo(mediaItem,
					rendererProfile, null) : new LinkedHashMap<QualityType, List<RI>>();
			if (transcodedMediaInfos.containsKey(QualityType.ORIGINAL)) {
				result.addAll(transcodedMediaInfos.get(QualityType.ORIGINAL));
			} else {
				result.addAll(getOriginalMediaInfoForProfile(mediaItem, rendererProfile));
			}
			for (Map.Entry<QualityType, List<RI>> entry : transcodedMediaInfos.entrySet()) {
				if (entry.getKey() != QualityType.ORIGINAL) {
					result.addAll(entry.getValue());
				}
			}
		} catch (UnsupportedDLNAMediaFileFormatException e) {
			log.warn(String.format("Cannot resolve versions of %s: %s", mediaItem.getFileName(), e.getMessage()));
			result.clear();
		}
		return result;
	}

	/**
	 * @return description of the version or <code>null</code> if the item is not available in it
	 */
	public RI getMediaInfoForMediaItem(MI mediaItem, MediaFormatProfile selectedVersion, QualityType selectedQuality, Profile rendererProfile)
			throws UnsupportedDLNAMediaFileFormatException {
		if (fileWillBeTranscoded(mediaItem, selectedVersion, selectedQuality, rendererProfile)) {
			return retrieveTranscodedMediaInfoForVersion(mediaItem, selectedVersion, selectedQuality, rendererProfile);
		}
		return findMediaInfoForFileProfile(getOriginalMediaInfoForProfile(mediaItem, rendererProfile), selectedVersion);
	}

	/**
	 * Local items are read from their file, online items from their URL.
	 */
	protected DeliveryContainer retrieveOriginalResource(MI mediaItem, MediaFormatProfile selectedVersion, QualityType selectedQuality, Client client)
			throws UnsupportedDLNAMediaFileFormatException, IOException {
		RI mediaInfo = findMediaInfoForFileProfile(getOriginalMediaInfoForProfile(mediaItem, client.getRendererProfile()), selectedVersion);
		if (mediaInfo == null) {
			throw new FileNotFoundException(String.format("Version %s of %s cannot be found", selectedVersion, mediaItem.getFileName()));
		}
		InputStream stream = null;
		if (mediaItem.isLocalMedia()) {
			stream = new FileInputStream(MediaService.getFile(mediaItem.getId()));
		} else {
			updateFeedUrl(mediaItem);
			stream = new OnlineInputStream(new URL(mediaItem.getFilePath()), mediaItem.getFileSize(), true);
		}
		return new StreamDeliveryContainer(stream, mediaInfo);
	}

	/**
	 * The original versions of the item, keyed ORIGINAL
	 */
	protected abstract LinkedHashMap<QualityType, List<RI>> retrieveOriginalMediaInfo(MI mediaItem, Profile rendererProfile)
			throws UnsupportedDLNAMediaFileFormatException;

	/**
	 * The transcoded versions of the item for every quality it is transcoded in
	 * 
	 * @param fileSize
	 *            size of the transcoded file, null while it is not known
	 */
	protected abstract LinkedHashMap<QualityType, List<RI>> retrieveTranscodedMediaInfo(MI mediaItem, Profile rendererProfile, Long fileSize)
			throws UnsupportedDLNAMediaFileFormatException;

	/**
	 * The definition used to transcode the item in each quality of the profile
	 * 
	 * @param prepareHardSubs
	 *            whether subtitles to burn in are to be set on the item's delivery context
	 */
	protected abstract Map<QualityType, TranscodingDefinition> getMatchingTranscodingDefinitions(MI mediaItem, Profile rendererProfile, boolean prepareHardSubs);

	protected abstract DeliveryContainer retrieveTranscodedResource(MI mediaItem, MediaFormatProfile selectedVersion, QualityType selectedQuality,
			Double timeOffsetInSeconds, Double durationInSeconds, Client client) throws IOException, UnsupportedDLNAMediaFileFormatException;

	protected abstract RI retrieveTranscodedMediaInfoForVersion(MI mediaItem, MediaFormatProfile selectedVersion, QualityType selectedQuality, Profile rendererProfile)
			throws UnsupportedDLNAMediaFileFormatException;

	protected abstract boolean fileCanBeTranscoded(MI mediaItem, Profile rendererProfile);

	protected abstract boolean fileWillBeTranscoded(MI mediaItem, MediaFormatProfile selectedVersion, QualityType selectedQuality, Profile rendererProfile)
			throws UnsupportedDLNAMediaFileFormatException;

	/**
	 * @return the first description of the format, or <code>null</code>
	 */
	protected RI findMediaInfoForFileProfile(List<RI> mediaInfos, MediaFormatProfile formatProfile) {
		if (mediaInfos != null) {
			for (RI mediaInfo : mediaInfos) {
				if (mediaInfo.getFormatProfile() == formatProfile) {
					return mediaInfo;
				}
			}
		}
		return null;
	}

	protected boolean hardSubsTranscodingConfigured(MI mediaItem, Profile rendererProfile) {
		return false;
	}

	/**
	 * Online items whose URL is valid only once get a fresh URL from their plugin.
	 */
	protected void updateFeedUrl(MI mediaItem) throws IOException {
		if (!mediaItem.isLocalMedia() && mediaItem.getOnlineResourcePlugin() != null) {
			try {
				ContentURLContainer urlContainer = AbstractUrlExtractor.extractItemUrl(mediaItem.getOnlineResourcePlugin(), mediaItem.getOnlineItem());
				if (urlContainer != null) {
					log.debug(String.format("Updated URL of online item %s", mediaItem.getTitle()));
					mediaItem.setFilePath(urlContainer.getContentUrl());
					mediaItem.setFileName(urlContainer.getContentUrl());
				}
			} catch (Throwable e) {
				throw new IOException(String.format("Cannot retrieve URL of online item %s: %s", mediaItem.getTitle(), e.getMessage()), e);
			}
		}
	}

	/**
	 * The transcoding configuration of each quality of the profile, the default quality first.
	 * Local items use the local configuration, online items the online one; qualities without one
	 * are left out.
	 */
	protected Map<QualityType, TranscodingConfiguration> getTranscodingConfigurations(MI mediaItem, Profile rendererProfile) {
		Map<QualityType, TranscodingConfiguration> result = new LinkedHashMap<QualityType, TranscodingConfiguration>();
		List<DeliveryQuality> qualities = new ArrayList<DeliveryQuality>();
		qualities.add(rendererProfile.getDefaultDeliveryQuality());
		qualities.addAll(rendererProfile.getAlternativeDeliveryQualities());
		for (DeliveryQuality quality : qualities) {
			TranscodingConfiguration config = mediaItem.isLocalMedia() ? quality.getTranscodingConfiguration() : quality.getOnlineTranscodingConfiguration();
			if (config != null) {
				result.put(quality.getType(), config);
			}
		}
		return result;
	}

	/**
	 * The original versions whose format the profile lists. An item whose format cannot be
	 * resolved has none.
	 */
	private List<RI> getOriginalMediaInfoForProfile(MI mediaItem, Profile rendererProfile) {
		List<RI> result = new ArrayList<RI>();
		try {
			for (RI mediaInfo : retrieveOriginalMediaInfo(mediaItem, rendererProfile).get(QualityType.ORIGINAL)) {
				if (rendererProfile.getMimeType(mediaInfo.getFormatProfile()) != null) {
					result.add(mediaInfo);
				}
			}
		} catch (UnsupportedDLNAMediaFileFormatException e) {
			log.debug(String.format("Original format of %s is not supported: %s", mediaItem.getFileName(), e.getMessage()));
		}
		return result;
	}
}
