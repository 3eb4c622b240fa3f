/*
 * Lists one page of the movie videos by name, and their total, for the access group. Neither query
 * reads the object id, so the result is the same wherever this node sits in the tree.
 */
package org.zensaria.upnp.service.contentdirectory.command.video;

import java.util.List;

import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.Video;
import org.zensaria.library.local.service.VideoService;
import org.zensaria.profile.Profile;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.upnp.service.contentdirectory.SearchCriteria;
import org.zensaria.upnp.service.contentdirectory.classes.ObjectClassType;

/**
 * Lists the movies by name, filtered by the access group.
 */
public class ListMovieVideosByNameCommand
  extends AbstractVideosRetrievalCommand
{
  public ListMovieVideosByNameCommand(String objectId, ObjectType objectType, SearchCriteria searchCriteria, ObjectClassType containerClassType, ObjectClassType itemClassType, Profile rendererProfile, AccessGroup accessGroup, String idPrefix, int startIndex, int count, boolean disablePresentationSettings)
  {
    super(objectId, objectType, searchCriteria, containerClassType, itemClassType, rendererProfile, accessGroup, idPrefix, startIndex, count, disablePresentationSettings);
  }

  protected List<Video> retrieveEntityList() {
    // Only the access group, startIndex and count reach the query; paging comes entirely from the
    // base class fields.
    return VideoService.getListOfMovieVideos(this.accessGroup, this.startIndex, this.count);
  }

  public int retrieveItemCount() {
    // Takes no paging values, so it returns the full total the client needs to request further
    // pages.
    return VideoService.getNumberOfMovieVideos(this.accessGroup);
  }
}
