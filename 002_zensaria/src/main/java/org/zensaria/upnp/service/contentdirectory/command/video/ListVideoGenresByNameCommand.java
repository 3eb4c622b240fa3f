/*
 * Lists video genres as directory containers, one page at a time, by filling in the hooks of the
 * generic entity-container command. The base class drives the flow. This class supplies a page of
 * genres starting at startIndex with up to count entries, a single genre looked up by its id, the
 * total genre count used for paging, and the name used as each container's title.
 */
package org.zensaria.upnp.service.contentdirectory.command.video;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.Genre;
import org.zensaria.library.local.service.GenreService;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.profile.Profile;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.upnp.service.contentdirectory.SearchCriteria;
import org.zensaria.upnp.service.contentdirectory.classes.ObjectClassType;
import org.zensaria.upnp.service.contentdirectory.command.AbstractEntityContainerCommand;

public class ListVideoGenresByNameCommand
  extends AbstractEntityContainerCommand<Genre>
{
  public ListVideoGenresByNameCommand(String objectId, ObjectType objectType, SearchCriteria searchCriteria, ObjectClassType containerClassType, ObjectClassType itemClassType, Profile rendererProfile, AccessGroup accessGroup, String idPrefix, int startIndex, int count, boolean disablePresentationSettings)
  {
    super(objectId, objectType, searchCriteria, containerClassType, itemClassType, rendererProfile, accessGroup, MediaFileType.VIDEO, idPrefix, startIndex, count, disablePresentationSettings);
  }

  /**
   * Builds a new set on each call, so a caller that changes the returned set does not affect later
   * calls.
   */
  protected Set<ObjectClassType> getSupportedClasses() {
    return new HashSet(Arrays.asList(new ObjectClassType[] { ObjectClassType.CONTAINER, ObjectClassType.GENRE, ObjectClassType.STORAGE_FOLDER }));
  }

  protected List<Genre> retrieveEntityList()
  {
    // Neither the list query nor the count query receives the access group, so genres are listed
    // without access-group filtering, unlike the video queries in the sibling commands.
    List genres = GenreService.getListOfGenres(MediaFileType.VIDEO, this.startIndex, this.count);

    return genres;
  }

  protected Genre retrieveSingleEntity(Long entityId)
  {
    Genre genre = GenreService.getGenre(entityId);

    return genre;
  }

  /**
   * Counts the same media type as the list query, so the paging total matches the pages that
   * retrieveEntityList returns.
   */
  public int retrieveItemCount() {
    return GenreService.getNumberOfGenres(MediaFileType.VIDEO);
  }

  protected String getContainerTitle(Genre genre)
  {
    // Uses the genre's name as the container title, so it expects a non-null genre.
    return genre.getName();
  }
}
