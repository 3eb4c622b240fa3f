/*
 * Lists the seasons of one series as plain containers, each titled with its season number, and
 * counts them for the access group. Unlike the entity commands, it builds the containers itself.
 * retrieveList makes one container per season number returned for the series named by this
 * object's internal id. retrieveSingleItem rebuilds the container of a season object when its own
 * metadata is asked for. retrieveItemCount gives the full total for paging.
 */
package org.zensaria.upnp.service.contentdirectory.command.video;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.local.service.VideoService;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.profile.Profile;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.upnp.service.contentdirectory.SearchCriteria;
import org.zensaria.upnp.service.contentdirectory.classes.Container;
import org.zensaria.upnp.service.contentdirectory.classes.ObjectClassType;
import org.zensaria.upnp.service.contentdirectory.command.AbstractCommand;
import org.zensaria.upnp.service.contentdirectory.definition.Definition;

/**
 * Lists the seasons of one series as containers. The series is the internal object id of this
 * node; the season number is both the title and the internal id of each season.
 */
public class ListSeasonsForSeriesCommand
  extends AbstractCommand<Container>
{
  public ListSeasonsForSeriesCommand(String objectId, ObjectType objectType, SearchCriteria searchCriteria, ObjectClassType containerClassType, ObjectClassType itemClassType, Profile rendererProfile, AccessGroup accessGroup, String idPrefix, int startIndex, int count, boolean disablePresentationSettings)
  {
    super(objectId, objectType, searchCriteria, containerClassType, itemClassType, rendererProfile, accessGroup, MediaFileType.VIDEO, idPrefix, startIndex, count, disablePresentationSettings);
  }

  protected Set<ObjectClassType> getSupportedClasses() {
    // Accepts only the generic container and storage-folder classes, because each result is a
    // folder-like container.
    return new HashSet<ObjectClassType>(Arrays.asList(new ObjectClassType[] { ObjectClassType.CONTAINER, ObjectClassType.STORAGE_FOLDER }));
  }

  protected Set<ObjectType> getSupportedObjectTypes() {
    // Only container object types are accepted; a season is never served as an item.
    return ObjectType.getContainerTypes();
  }

  protected List<Container> retrieveList()
  {
    List<Container> values = new ArrayList<Container>();
    // Long.valueOf fails with NumberFormatException for a series id that is not numeric. Only this
    // query is limited by startIndex and count.
    List<Integer> seasons = VideoService.getListOfSeasonsForSeries(Long.valueOf(getInternalObjectId()), this.accessGroup, this.startIndex, this.count);
    for (Integer season : seasons) {
      // The season number is both the title and the value passed to generateRuntimeObjectId, so
      // season 3 becomes a container titled "3". ListEpisodesForSeriesSeasonCommand later parses
      // its internal id as the season with Integer.valueOf. The parent id is the displayed id of
      // this series container.
      values.add(createContainer(season.toString(), generateRuntimeObjectId(season), getDisplayedContainerId(this.objectId), null));
    }
    return values;
  }

  /**
   * Builds the season container from its id alone, without querying the library. The parent id
   * follows the caller's disablePresentationSettings, unlike the fixed true that
   * ListEpisodesForSeriesSeasonCommand passes.
   */
  protected Container retrieveSingleItem() {
    // For metadata on a season itself, the internal id is the season number.
    return createContainer(getInternalObjectId(), this.objectId, Definition.instance().getParentNodeId(this.objectId, this.disablePresentationSettings), null);
  }

  public int retrieveItemCount() {
    // Counts all seasons of the series for the access group, with no paging, so it matches the
    // full set that retrieveList pages through.
    return VideoService.getNumberOfSeasonsForSeries(Long.valueOf(getInternalObjectId()), this.accessGroup);
  }
}
