/*
 * Lists one page of the episodes in a single season of a series, and counts them, for the access
 * group. The season number is this object's internal id. The series id is the internal id of the
 * parent object, which is found through the Definition tree. Both queries take the same series and
 * season pair, so the page and the total describe the same set.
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
import org.zensaria.upnp.service.contentdirectory.definition.Definition;

/**
 * Lists the episodes of one season of a series. The season is the internal object id, the series
 * the internal id of its parent.
 */
public class ListEpisodesForSeriesSeasonCommand
  extends AbstractVideosRetrievalCommand
{
  public ListEpisodesForSeriesSeasonCommand(String objectId, ObjectType objectType, SearchCriteria searchCriteria, ObjectClassType containerClassType, ObjectClassType itemClassType, Profile rendererProfile, AccessGroup accessGroup, String idPrefix, int startIndex, int count, boolean disablePresentationSettings)
  {
    super(objectId, objectType, searchCriteria, containerClassType, itemClassType, rendererProfile, accessGroup, idPrefix, startIndex, count, disablePresentationSettings);
  }

  protected List<Video> retrieveEntityList() {
    // Integer.valueOf throws NumberFormatException for a season id that is not numeric; startIndex
    // and count limit only this query.
    return VideoService.getListOfEpisodesForSeriesSeason(getSeriesId(), Integer.valueOf(getInternalObjectId()), this.accessGroup, this.startIndex, this.count);
  }

  public int retrieveItemCount() {
    return VideoService.getNumberOfEpisodesForSeriesSeason(getSeriesId(), Integer.valueOf(getInternalObjectId()), this.accessGroup);
  }

  private Long getSeriesId() {
    // Passing true ignores the visibility settings, so getParentNodeId returns the defined parent:
    // for a produced object, the id up to its last LEVEL_SEPARATOR. That is the series object
    // whose internal id is read here.
    return Long.valueOf(getInternalObjectId(Definition.instance().getParentNodeId(this.objectId, true)));
  }
}
