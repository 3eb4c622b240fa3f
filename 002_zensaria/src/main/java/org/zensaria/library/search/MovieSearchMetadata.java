/*
 * Indexes a movie as a video item in the MOVIES category, searchable by its title, and maps
 * ListMovieVideosByNameCommand to the media item id, with no context.
 */
package org.zensaria.library.search;

import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.upnp.service.contentdirectory.command.video.ListMovieVideosByNameCommand;

public class MovieSearchMetadata
  extends AbstractSearchMetadata
{
  public MovieSearchMetadata(Long mediaItemId, String movieTitle, Long thumbnailId)
  {
    super(mediaItemId, MediaFileType.VIDEO, ObjectType.ITEMS, SearchIndexer.SearchCategory.MOVIES, movieTitle, thumbnailId);
    
    addCommandMapping(ListMovieVideosByNameCommand.class, mediaItemId);
  }
}
