/*
 * Lists the MPAA ratings found among the videos visible to the access group as containers. Because
 * ratings have no entity backing them, the class builds each container itself. A rating
 * container's id comes from its enum ordinal, and getRatingFromId and retrieveSingleItem parse
 * that ordinal back to recover the rating. retrieveList builds one page of containers,
 * retrieveSingleItem rebuilds a single container from its own object id, and retrieveItemCount
 * gives the total used for paging.
 */
package org.zensaria.upnp.service.contentdirectory.command.video;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.local.metadata.MPAARating;
import org.zensaria.library.local.service.VideoService;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.profile.Profile;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.upnp.service.contentdirectory.SearchCriteria;
import org.zensaria.upnp.service.contentdirectory.classes.ClassProperties;
import org.zensaria.upnp.service.contentdirectory.classes.Container;
import org.zensaria.upnp.service.contentdirectory.classes.DirectoryObjectBuilder;
import org.zensaria.upnp.service.contentdirectory.classes.ObjectClassType;
import org.zensaria.upnp.service.contentdirectory.command.AbstractCommand;
import org.zensaria.upnp.service.contentdirectory.command.CommandExecutionException;
import org.zensaria.upnp.service.contentdirectory.command.ObjectValuesBuilder;
import org.zensaria.upnp.service.contentdirectory.definition.Definition;

public class ListVideoRatingsByNameCommand
  extends AbstractCommand<Container>
{
  public ListVideoRatingsByNameCommand(String objectId, ObjectType objectType, SearchCriteria searchCriteria, ObjectClassType containerClassType, ObjectClassType itemClassType, Profile rendererProfile, AccessGroup accessGroup, String idPrefix, int startIndex, int count, boolean disablePresentationSettings)
  {
    super(objectId, objectType, searchCriteria, containerClassType, itemClassType, rendererProfile, accessGroup, MediaFileType.VIDEO, idPrefix, startIndex, count, disablePresentationSettings);
  }

  // Ratings are identified by the ordinal of their enum constant
  public static MPAARating getRatingFromId(String id) {
    // A non-numeric id throws NumberFormatException, and an ordinal outside the enum throws
    // ArrayIndexOutOfBoundsException. For example, "0" maps to the first declared constant, so
    // reordering the constants changes which rating an existing id refers to.
    return MPAARating.values()[Integer.parseInt(id)];
  }

  protected Set<ObjectClassType> getSupportedClasses() {
    return new HashSet(Arrays.asList(new ObjectClassType[] { ObjectClassType.CONTAINER, ObjectClassType.STORAGE_FOLDER }));
  }

  /**
   * Only container object types are accepted because every object this command returns is a
   * container.
   */
  protected Set<ObjectType> getSupportedObjectTypes() {
    return ObjectType.getContainerTypes();
  }

  protected List<Container> retrieveList()
  {
    List<Container> values = new ArrayList<Container>();
    // Fetches only the requested window for the access group. An empty result produces an empty
    // list of containers.
    List<MPAARating> ratings = VideoService.getListOfRatings(this.accessGroup, this.startIndex, this.count);
    for (MPAARating rating : ratings) {
      // The ordinal becomes the runtime id. For example, a rating with ordinal 2 gets an id
      // generated from 2, and retrieveSingleItem later reads that 2 back through
      // getInternalObjectId.
      String runtimeId = generateRuntimeObjectId(Integer.valueOf(rating.ordinal()));
      // The rating's toString value becomes the container title, and the parent is this command's
      // displayed container id.
      Map<ClassProperties, Object> objectValues = ObjectValuesBuilder.instantiateValuesForContainer(rating.toString(), runtimeId, getDisplayedContainerId(this.objectId), this.objectType, this.searchCriteria, this.accessGroup, null, this.disablePresentationSettings);

      values.add((Container)DirectoryObjectBuilder.createInstance(this.containerClassType, objectValues, null, null, this.disablePresentationSettings));
    }
    return values;
  }

  protected Container retrieveSingleItem() {
    // Here the object id is the rating's own id, so the parent id is resolved from it through
    // Definition rather than taken from this command. The ordinal is parsed with the same rules as
    // getRatingFromId, so a bad id throws.
    Map<ClassProperties, Object> objectValues = ObjectValuesBuilder.instantiateValuesForContainer(MPAARating.values()[Integer.parseInt(getInternalObjectId())].toString(), this.objectId, Definition.instance().getParentNodeId(this.objectId, this.disablePresentationSettings), this.objectType, this.searchCriteria, this.accessGroup, null, this.disablePresentationSettings);

    return (Container)DirectoryObjectBuilder.createInstance(this.containerClassType, objectValues, null, null, this.disablePresentationSettings);
  }

  public int retrieveItemCount()
    throws CommandExecutionException
  {
    // Counts ratings with the same access group as retrieveList, so the paging total matches the
    // listed containers.
    return VideoService.getNumberOfRatings(this.accessGroup);
  }
}
