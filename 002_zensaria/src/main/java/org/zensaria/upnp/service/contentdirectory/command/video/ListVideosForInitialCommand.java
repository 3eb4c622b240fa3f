/*
 * Lists the videos whose titles start with the initial encoded in this object's internal id, paged
 * and filtered by the access group. Both the list query and the count query decode the initial the
 * same way. Episode titles are reformatted so that the video's own title comes first.
 */
package org.zensaria.upnp.service.contentdirectory.command.video;

import java.util.List;

import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.Series;
import org.zensaria.library.entities.Video;
import org.zensaria.library.local.service.VideoService;
import org.zensaria.profile.Profile;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.upnp.service.contentdirectory.SearchCriteria;
import org.zensaria.upnp.service.contentdirectory.classes.ObjectClassType;
import org.zensaria.util.StringUtils;

public class ListVideosForInitialCommand extends AbstractVideosRetrievalCommand
{
  public ListVideosForInitialCommand(String contextIdentifier, ObjectType objectType, SearchCriteria searchCriteria, ObjectClassType containerClassType, ObjectClassType itemClassType, Profile rendererProfile, AccessGroup accessGroup, String idPrefix, int startIndex, int count, boolean disablePresentationSettings)
  {
    super(contextIdentifier, objectType, searchCriteria, containerClassType, itemClassType, rendererProfile, accessGroup, idPrefix, startIndex, count, disablePresentationSettings);
  }

  protected List<Video> retrieveEntityList() {
    // The id is decoded again on each call rather than cached, and retrieveItemCount does the
    // same.
    List videos = VideoService.getListOfVideosForInitial(getInitialFromId(getInternalObjectId()), this.accessGroup, this.startIndex, this.count);

    return videos;
  }

  public int retrieveItemCount() {
    return VideoService.getNumberOfVideosForInitial(getInitialFromId(getInternalObjectId()), this.accessGroup);
  }

  // The object id holds the character code of the initial
  private String getInitialFromId(String objectId) {
    // A non-numeric id makes Integer.parseInt throw NumberFormatException.
    return StringUtils.getCharacterForCode(Integer.parseInt(objectId));
  }

  protected String getEpisodeTitle(Video video, Series series)
  {
    // Builds the episode title from the video title, then the season and a two-digit zero-padded
    // episode number, then the series title. For example, "Pilot", season 1, episode 3 and series
    // "Show" give "Pilot: (1/03) Show". The series must be non-null.
    return String.format("%s: (%s/%02d) %s", new Object[] { video.getTitle(), video.getSeasonNumber(), video.getEpisodeNumber(), series.getTitle() });
  }
}
