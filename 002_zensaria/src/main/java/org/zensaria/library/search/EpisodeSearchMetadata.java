/*
 * Indexes a video episode as an item in the EPISODES category. Its CDS id nests three levels, each
 * from the id mapped to that level's command: series id, then season number, then media item id.
 */
package org.zensaria.library.search;

import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.upnp.service.contentdirectory.command.video.ListEpisodesForSeriesSeasonCommand;
import org.zensaria.upnp.service.contentdirectory.command.video.ListSeasonsForSeriesCommand;
import org.zensaria.upnp.service.contentdirectory.command.video.ListSeriesByNameCommand;

/**
 * An episode is found under its series and season. The series title goes into the context.
 */
public class EpisodeSearchMetadata extends AbstractSearchMetadata {
	public EpisodeSearchMetadata(Long mediaItemId, Integer seasonNumber, Long seriesId, String title, Long thumbnailId, String seriesTitle) {
		super(mediaItemId, MediaFileType.VIDEO, ObjectType.ITEMS, SearchIndexer.SearchCategory.EPISODES, title, thumbnailId);

		addCommandMapping(ListSeriesByNameCommand.class, seriesId);
		// The season level uses the number itself. A null season leaves the value null, so
		// generateCDSIdentifier throws for that level and any level below it.
		addCommandMapping(ListSeasonsForSeriesCommand.class, seasonNumber);
		addCommandMapping(ListEpisodesForSeriesSeasonCommand.class, mediaItemId);
		// A null or empty series title adds no context.
		addToContext(seriesTitle);
	}
}
