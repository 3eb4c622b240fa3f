/*
 * Restlet resource for the metadata extractor settings of audio, video and image media. load reads
 * the stored extractor configs for each media type, plus several Configuration flags, into a
 * MetadataRepresentation. save rebuilds the extractor lists from the request, stores them through
 * MediaService, writes the flags, and tracks for each media type whether anything changed. When
 * something did, a background thread reconfigures MetadataExtractorFactory and marks the affected
 * media items dirty while library updates are paused.
 */
package org.zensaria.ui.resources.server;

import java.util.ArrayList;
import java.util.List;

import org.zensaria.config.Configuration;
import org.zensaria.library.entities.MetadataExtractorConfig;
import org.zensaria.library.local.LibraryManager;
import org.zensaria.library.local.metadata.extractor.ExtractorType;
import org.zensaria.library.local.metadata.extractor.MetadataExtractorFactory;
import org.zensaria.library.local.service.MediaService;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.restlet.AbstractServerResource;
import org.zensaria.restlet.ResultRepresentation;
import org.zensaria.ui.representation.MetadataRepresentation;
import org.zensaria.ui.resources.MetadataResource;
import org.zensaria.util.ZensariaThreadFactory;

public class MetadataServerResource extends AbstractServerResource implements MetadataResource {

	/**
	 * Sentinel for the descriptive extractor choice meaning no descriptive extractor; it is not an
	 * ExtractorType name.
	 */
	private static final String DESCRIPTIVE_METADATA_EXTRACTOR_NONE = "NONE";

	@Override
	public MetadataRepresentation load() {
		MetadataRepresentation rep = new MetadataRepresentation();

		initAudioExtractors(rep);
		initVideoExtractors(rep);
		rep.setVideoOnlineArtExtractorEnabled(Configuration.isRetrieveArtFromOnlineSources());
		rep.setVideoGenerateLocalThumbnailEnabled(Configuration.isGenerateLocalThumbnailForVideos());
		rep.setImageGenerateLocalThumbnailEnabled(Configuration.isGenerateLocalThumbnailForImages());
		rep.setMetadataLanguage(Configuration.getMetadataPreferredLanguage());
		rep.setRetrieveOriginalTitle(Configuration.isMetadataUseOriginalTitle());
		return rep;
	}

	@Override
	public ResultRepresentation save(MetadataRepresentation representation) {
		// Built once and kept, because the list is both stored and checked below for
		// ONLINE_VIDEO_SOURCES.
		List<ExtractorType> newVideoExtractors = createNewVideoExtractors(representation);
		boolean audioExtractorsUpdated = MediaService.updateMetadataExtractorConfigs(createNewAudioExtractors(representation),
				MediaFileType.AUDIO);
		boolean videoExtractorsUpdated = MediaService.updateMetadataExtractorConfigs(newVideoExtractors, MediaFileType.VIDEO);
		boolean imageExtractorsUpdated = false;

		// The online-art flag is compared and written only when the new video list includes
		// ONLINE_VIDEO_SOURCES; otherwise the stored flag stays as it is.
		if (newVideoExtractors.contains(ExtractorType.ONLINE_VIDEO_SOURCES)) {
			if (Configuration.isRetrieveArtFromOnlineSources() != representation.isVideoOnlineArtExtractorEnabled()) {
				Configuration.setRetrieveArtFromOnlineSources(representation.isVideoOnlineArtExtractorEnabled());
				videoExtractorsUpdated = true;
			}
		}
		if (Configuration.isGenerateLocalThumbnailForVideos() != representation.isVideoGenerateLocalThumbnailEnabled()) {
			Configuration.setGenerateLocalThumbnailForVideos(representation.isVideoGenerateLocalThumbnailEnabled());
			videoExtractorsUpdated = true;
		}
		if (Configuration.isGenerateLocalThumbnailForImages() != representation.isImageGenerateLocalThumbnailEnabled()) {
			Configuration.setGenerateLocalThumbnailForImages(representation.isImageGenerateLocalThumbnailEnabled());
			imageExtractorsUpdated = true;
		}
		// Language and original-title settings are written every time and never cause items to be
		// marked dirty.
		Configuration.setMetadataPreferredLanguage(representation.getMetadataLanguage());
		Configuration.setMetadataUseOriginalTitle(representation.isRetrieveOriginalTitle());

		if (audioExtractorsUpdated || videoExtractorsUpdated || imageExtractorsUpdated) {
			// Final copies let the anonymous Runnable capture the flags, since the originals are
			// reassigned above.
			final boolean vu = videoExtractorsUpdated;
			final boolean au = audioExtractorsUpdated;
			final boolean iu = imageExtractorsUpdated;
			ZensariaThreadFactory.getInstance().newThread(new Runnable() {

				@Override
				public void run() {
					// The factory is configured first so the new extractor set is in place before
					// any items are marked; updates are paused around the dirty-marking and
					// resumed after it.
					MetadataExtractorFactory.getInstance().configure();

					LibraryManager.getInstance().pauseUpdates();
					if (au) {
						MediaService.markMediaItemsAsDirty(MediaFileType.AUDIO);
					}
					if (vu) {
						MediaService.markMediaItemsAsDirty(MediaFileType.VIDEO);
					}
					if (iu) {
						MediaService.markMediaItemsAsDirty(MediaFileType.IMAGE);
					}
					LibraryManager.getInstance().resumeUpdates();
				}
			}).start();
		}
		return responseOk();
	}

	/**
	 * The audio local-art flag is only ever set to true here; with no COVER_IMAGE_IN_FOLDER config
	 * it keeps the representation's default.
	 */
	private void initAudioExtractors(MetadataRepresentation representation) {
		List<MetadataExtractorConfig> configs = MediaService.getMetadataExtractorConfigs(MediaFileType.AUDIO);
		for (MetadataExtractorConfig config : configs) {
			if (config.getExtractorType() == ExtractorType.COVER_IMAGE_IN_FOLDER) {
				representation.setAudioLocalArtExtractorEnabled(true);
			}
		}
	}

	private void initVideoExtractors(MetadataRepresentation representation) {
		List<MetadataExtractorConfig> configs = MediaService.getMetadataExtractorConfigs(MediaFileType.VIDEO);
		boolean descriptiveMetadataExtractorSelected = false;
		for (MetadataExtractorConfig config : configs) {
			if (config.getExtractorType() == ExtractorType.COVER_IMAGE_IN_FOLDER) {
				representation.setVideoLocalArtExtractorEnabled(true);
			} else if (config.getExtractorType().isDescriptiveMetadataExtractor()) {
				representation.setDescriptiveMetadataExtractor(config.getExtractorType().toString());
				descriptiveMetadataExtractorSelected = true;
			}
		}

		if (!descriptiveMetadataExtractorSelected) {
			representation.setDescriptiveMetadataExtractor(DESCRIPTIVE_METADATA_EXTRACTOR_NONE);
		}
	}

	/**
	 * An empty list is a valid result and means no audio extractors.
	 */
	private List<ExtractorType> createNewAudioExtractors(MetadataRepresentation rep) {
		List<ExtractorType> configs = new ArrayList<>();
		if (rep.isAudioLocalArtExtractorEnabled()) {
			configs.add(ExtractorType.COVER_IMAGE_IN_FOLDER);
		}
		return configs;
	}

	/**
	 * Order is local art first, then the descriptive extractor; for example, local art on with
	 * "NONE" yields [COVER_IMAGE_IN_FOLDER].
	 */
	private List<ExtractorType> createNewVideoExtractors(MetadataRepresentation rep) {
		List<ExtractorType> configs = new ArrayList<>();
		if (rep.isVideoLocalArtExtractorEnabled()) {
			configs.add(ExtractorType.COVER_IMAGE_IN_FOLDER);
		}
		String descriptiveMDExtractor = rep.getDescriptiveMetadataExtractor();
		if (!descriptiveMDExtractor.equals(DESCRIPTIVE_METADATA_EXTRACTOR_NONE)) {
			try {
				ExtractorType et = ExtractorType.valueOf(descriptiveMDExtractor);
				configs.add(et);
			} catch (Exception e) {
				log.warn(String.format("Unrecognised extractor type '%s', using NONE", descriptiveMDExtractor));
			}
		}

		return configs;
	}
}
