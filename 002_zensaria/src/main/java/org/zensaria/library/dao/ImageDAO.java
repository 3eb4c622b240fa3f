/*
 * Adds to the GenericDAO operations for Image a set of queries that narrow images by folder,
 * creation year, month within a year, playlist, or none of these, each filtered by an AccessGroup.
 * Every list method taking startingIndex and requestedCount has a matching Count method with the
 * same filters and no paging. A caller can therefore fetch one page and also learn the total.
 */
package org.zensaria.library.dao;

import java.util.List;

import org.zensaria.db.dao.GenericDAO;
import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.Image;

public abstract interface ImageDAO extends GenericDAO<Image>
{
  public abstract List<Image> retrieveImagesForFolder(Long folderId, AccessGroup accessGroup, int startingIndex, int requestedCount);

  public abstract int retrieveImagesForFolderCount(Long folderId, AccessGroup accessGroup);

  /**
   * These return Integer values rather than images, as retrieveImagesCreationMonths does for one
   * year, and they page like the image lists.
   */
  public abstract List<Integer> retrieveImagesCreationYears(AccessGroup accessGroup, int startingIndex, int requestedCount);

  public abstract int retrieveImagesCreationYearsCount(AccessGroup accessGroup);

  public abstract List<Image> retrieveImagesForYear(Integer year, AccessGroup accessGroup, int startingIndex, int requestedCount);

  public abstract int retrieveImagesForYearCount(Integer year, AccessGroup accessGroup);

  public abstract List<Integer> retrieveImagesCreationMonths(Integer year, AccessGroup accessGroup, int startingIndex, int requestedCount);

  public abstract int retrieveImagesCreationMonthsCount(Integer year, AccessGroup accessGroup);

  public abstract List<Image> retrieveImagesForMonthOfYear(Integer month, Integer year, AccessGroup accessGroup, int startingIndex, int requestedCount);

  public abstract int retrieveImagesForMonthOfYearCount(Integer month, Integer year, AccessGroup accessGroup);

  public abstract List<Image> retrieveAllImages(AccessGroup accessGroup, int startingIndex, int requestedCount);

  public abstract int retrieveAllImagesCount(AccessGroup accessGroup);

  public abstract List<Image> retrieveImagesForPlaylist(Long playlistId, AccessGroup accessGroup, int startingIndex, int requestedCount);

  public abstract int retrieveImagesForPlaylistCount(Long playlistId, AccessGroup accessGroup);
}
