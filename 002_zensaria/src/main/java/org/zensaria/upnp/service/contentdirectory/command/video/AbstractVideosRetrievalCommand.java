/*
 * Base for commands that list video items. Subclasses supply the list and count queries. This
 * class fixes the media type to VIDEO, accepts the video-item and movie classes, loads a single
 * video by id and builds each item's title. A video that belongs to a series gets an episode title
 * made from its title, season number and episode number; any other video keeps its plain title.
 */
package org.zensaria.upnp.service.contentdirectory.command.video;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.Series;
import org.zensaria.library.entities.Video;
import org.zensaria.library.local.service.VideoService;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.profile.Profile;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.upnp.service.contentdirectory.SearchCriteria;
import org.zensaria.upnp.service.contentdirectory.classes.ObjectClassType;
import org.zensaria.upnp.service.contentdirectory.command.AbstractEntityItemCommand;

/**
 * Base for video item listings. It fixes the media type to VIDEO; episodes of a series are titled
 * with their season and episode numbers.
 */
public abstract class AbstractVideosRetrievalCommand
  extends AbstractEntityItemCommand<Video>
{
  public AbstractVideosRetrievalCommand(String objectId, ObjectType objectType, SearchCriteria searchCriteria, ObjectClassType containerClassType, ObjectClassType itemClassType, Profile rendererProfile, AccessGroup accessGroup, String idPrefix, int startIndex, int count, boolean disablePresentationSettings)
  {
    // Passes MediaFileType.VIDEO in place of a media type argument, so no subclass can list
    // another media type through this constructor.
    super(objectId, objectType, searchCriteria, containerClassType, itemClassType, rendererProfile, accessGroup, MediaFileType.VIDEO, idPrefix, startIndex, count, disablePresentationSettings);
  }

  protected Set<ObjectClassType> getSupportedClasses() {
    // A new set is built on each call, so a caller that changes the returned set does not affect
    // later calls.
    return new HashSet<ObjectClassType>(Arrays.asList(new ObjectClassType[] { ObjectClassType.VIDEO_ITEM, ObjectClassType.MOVIE }));
  }

  protected Video retrieveSingleEntity(Long entityId) {
    return VideoService.getVideo(entityId);
  }

  protected String getItemTitle(Video video, boolean markedItem)
  {
    // A non-null series id is enough to take the episode form; the series object is loaded and
    // handed to getEpisodeTitle.
    if (video.getSeriesId() != null) {
      return getEpisodeTitle(video, VideoService.getSeries(video.getSeriesId()));
    }
    return video.getTitle();
  }

  /**
   * %02d pads the episode number to at least two digits, while the season number goes through %s
   * as is. Season 12 and episode 7 give "Title: (12/07)", and episode 123 stays "123" because the
   * width is only a minimum.
   */
  protected String getEpisodeTitle(Video video, Series series)
  {
    // Title "Pilot", season 1 and episode 3 give "Pilot: (1/03)".
    return String.format("%s: (%s/%02d)", new Object[] { video.getTitle(), video.getSeasonNumber(), video.getEpisodeNumber() });
  }
}
