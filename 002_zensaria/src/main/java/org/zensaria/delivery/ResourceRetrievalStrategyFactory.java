/*
 * Maps a resource type to the retrieval strategy that serves it: cover images, manifests,
 * subtitles and segments have their own strategies, and every other type goes to the media
 * strategy.
 */
package org.zensaria.delivery;

import org.zensaria.upnp.service.contentdirectory.classes.Resource.ResourceType;

/**
 * Gives the retrieval strategy of a resource type. The strategies keep no state, so one instance of
 * each serves all requests.
 */
public class ResourceRetrievalStrategyFactory {

	private final ResourceRetrievalStrategy mediaResourceRetrievalStrategy = new MediaResourceRetrievalStrategy();
	private final ResourceRetrievalStrategy coverImageRetrievalStrategy = new CoverImageRetrievalStrategy();
	private final ResourceRetrievalStrategy manifestRetrievalStrategy = new ManifestRetrievalStrategy();
	private final ResourceRetrievalStrategy subtitlesRetrievalStrategy = new SubtitlesRetrievalStrategy();
	private final ResourceRetrievalStrategy segmentRetrievalStrategy = new SegmentRetrievalStrategy();

	public ResourceRetrievalStrategy instantiateResourceRetrievalStrategy(ResourceType resourceType) {
		switch (resourceType) {
		case COVER_IMAGE:
			return coverImageRetrievalStrategy;
		case MANIFEST:
			return manifestRetrievalStrategy;
		case SUBTITLE:
			return subtitlesRetrievalStrategy;
		case SEGMENT:
			return segmentRetrievalStrategy;
		// A resource type without its own case here is delivered as a media item, so a type that
		// needs other handling needs its own case and strategy field.
		default:
			return mediaResourceRetrievalStrategy;
		}
	}
}
