/*
 * Lists series by name as containers, each titled with the series title and shown with its
 * thumbnail id. The base container command calls the list, single-entity, title and thumbnail
 * hooks here to build each container. The list and count calls take only the paging values, not
 * the object id or the access group, so they return the same series wherever this node sits.
 */
package org.zensaria.upnp.service.contentdirectory.command.video;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.Series;
import org.zensaria.library.local.service.VideoService;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.profile.Profile;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.upnp.service.contentdirectory.SearchCriteria;
import org.zensaria.upnp.service.contentdirectory.classes.ObjectClassType;
import org.zensaria.upnp.service.contentdirectory.command.AbstractEntityContainerCommand;

/**
 * Lists the series by name as containers, each shown with the series thumbnail.
 */
public class ListSeriesByNameCommand
  extends AbstractEntityContainerCommand<Series>
{
  public ListSeriesByNameCommand(String objectId, ObjectType objectType, SearchCriteria searchCriteria, ObjectClassType containerClassType, ObjectClassType itemClassType, Profile rendererProfile, AccessGroup accessGroup, String idPrefix, int startIndex, int count, boolean disablePresentationSettings)
  {
    super(objectId, objectType, searchCriteria, containerClassType, itemClassType, rendererProfile, accessGroup, MediaFileType.VIDEO, idPrefix, startIndex, count, disablePresentationSettings);
  }

  protected Set<ObjectClassType> getSupportedClasses() {
    // Only the generic container and storage-folder classes are accepted for a series.
    return new HashSet<ObjectClassType>(Arrays.asList(new ObjectClassType[] { ObjectClassType.CONTAINER, ObjectClassType.STORAGE_FOLDER }));
  }

  protected List<Series> retrieveEntityList() {
    // startIndex and count select the page; the count query below takes no arguments and gives the
    // total.
    return VideoService.getListOfSeries(this.startIndex, this.count);
  }

  protected Series retrieveSingleEntity(Long entityId) {
    // Used to rebuild one series container from its id when its own metadata is requested.
    return VideoService.getSeries(entityId);
  }

  public int retrieveItemCount() {
    return VideoService.getNumberOfSeries();
  }

  protected String getContainerTitle(Series series) {
    return series.getTitle();
  }

  protected Long getContainerThumbnailId(Series series) {
    // Whatever the series holds is passed on as the thumbnail id, so a series without a thumbnail
    // passes its absent value through unchanged.
    return series.getThumbnailId();
  }
}
