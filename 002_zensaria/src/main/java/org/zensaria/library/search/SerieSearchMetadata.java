/*
 * Describes a TV series for the search index: a VIDEO container in the SERIES category, titled
 * with the series name, whose ListSeriesByNameCommand mapping carries the series id so that a hit
 * can open that series.
 */
package org.zensaria.library.search;

import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.upnp.service.contentdirectory.command.video.ListSeriesByNameCommand;

public class SerieSearchMetadata extends AbstractSearchMetadata {
	public SerieSearchMetadata(Long seriesId, String seriesName, Long thumbnailId) {
		super(seriesId, MediaFileType.VIDEO, ObjectType.CONTAINERS, SearchIndexer.SearchCategory.SERIES, seriesName,
				thumbnailId);

		addCommandMapping(ListSeriesByNameCommand.class, seriesId);
	}
}
