/*
 * Declares the video queries a GenericDAO<Video> implementation must add, one for each way of
 * browsing: by type, folder, playlist, genre, person and role, series season, title initial,
 * recent views or additions, release year and rating. Every query except retrieveLastViewedEpisode
 * comes as a pair. The list method takes startingIndex and requestedCount for one page, and the
 * Count method takes the same filters with no paging, so a caller can size the whole result and
 * then fetch it page by page.
 */
package org.zensaria.library.dao;

import java.util.List;
import java.util.Map;

import org.zensaria.db.dao.GenericDAO;
import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.Person;
import org.zensaria.library.entities.Video;
import org.zensaria.library.local.metadata.MPAARating;

public abstract interface VideoDAO
  extends GenericDAO<Video>
{
  /**
   * Accepted values for the videoType argument of retrieveVideos and retrieveVideosCount.
   */
  public static final int TYPE_ALL = 0;
  public static final int TYPE_SERIES = 1;
  public static final int TYPE_MOVIES = 2;
  
  /**
   * Give the Count method the same filters as the list call so the page bounds agree; for example,
   * a count of 45 with requestedCount 20 gives pages starting at 0, 20 and 40.
   */
  public abstract List<Video> retrieveVideos(int videoType, AccessGroup accessGroup, int startingIndex, int requestedCount);
  
  public abstract int retrieveVideosCount(int videoType, AccessGroup accessGroup);
  
  public abstract List<Video> retrieveVideosForFolder(Long folderId, AccessGroup accessGroup, int startingIndex, int requestedCount);
  
  public abstract int retrieveVideosForFolderCount(Long folderId, AccessGroup accessGroup);
  
  public abstract List<Video> retrieveVideosForPlaylist(Long playlistId, AccessGroup accessGroup, int startingIndex, int requestedCount);
  
  public abstract int retrieveVideosForPlaylistCount(Long playlistId, AccessGroup accessGroup);
  
  /**
   * The boolean filter occurs only on the genre, initial and release-year queries, and its effect
   * is left to the implementation.
   */
  public abstract List<Video> retrieveVideosForGenre(Long genreId, AccessGroup accessGroup, int startingIndex, int requestedCount, boolean filter);
  
  public abstract int retrieveVideosForGenreCount(Long genreId, AccessGroup accessGroup, boolean filter);
  
  public abstract List<Video> retrieveVideosForPerson(Long personId, Person.RoleType roleType, AccessGroup accessGroup, int startingIndex, int requestedCount);
  
  public abstract int retrieveVideosForPersonCount(Long personId, Person.RoleType roleType, AccessGroup accessGroup);
  
  public abstract List<Video> retrieveVideosForSeriesSeason(Long seriesId, Integer season, AccessGroup accessGroup, int startingIndex, int requestedCount);
  
  public abstract int retrieveVideosForSeriesSeasonCount(Long seriesId, Integer season, AccessGroup accessGroup);
  
  public abstract List<String> retrieveVideoInitials(AccessGroup accessGroup, int startingIndex, int requestedCount, boolean filter);
  
  public abstract int retrieveVideoInitialsCount(AccessGroup accessGroup, boolean filter);
  
  public abstract List<Video> retrieveVideosForInitial(String initial, AccessGroup accessGroup, int startingIndex, int requestedCount, boolean filter);
  
  public abstract int retrieveVideosForInitialCount(String initial, AccessGroup accessGroup, boolean filter);
  
  /**
   * limit is separate from the paging pair and is repeated on the Count method.
   */
  public abstract List<Video> retrieveLastViewedVideos(int limit, AccessGroup accessGroup, int startingIndex, int requestedCount);
  
  public abstract int retrieveLastViewedVideosCount(int limit, AccessGroup accessGroup);
  
  public abstract List<Video> retrieveLastAddedVideos(int limit, AccessGroup accessGroup, int startingIndex, int requestedCount);
  
  public abstract int retrieveLastAddedVideosCount(int limit, AccessGroup accessGroup);
  
  /**
   * The only query with no paging, no AccessGroup and no Count companion; it returns Integer
   * values keyed by Long for one series.
   */
  public abstract Map<Long, Integer> retrieveLastViewedEpisode(Long seriesId);
  
  public abstract List<Integer> retrieveVideoReleaseYears(AccessGroup accessGroup, int startingIndex, int requestedCount, boolean filter);
  
  public abstract int retrieveVideoReleaseYearsCount(AccessGroup accessGroup, boolean filter);
  
  public abstract List<Video> retrieveMoviesForReleaseYear(Integer year, AccessGroup accessGroup, int startingIndex, int requestedCount);
  
  public abstract int retrieveMoviesForReleaseYearCount(Integer year, AccessGroup accessGroup);
  
  public abstract List<MPAARating> retrieveMovieRatings(AccessGroup accessGroup, int startingIndex, int requestedCount);
  
  public abstract int retrieveMovieRatingsCount(AccessGroup accessGroup);
  
  public abstract List<Video> retrieveMoviesForRating(MPAARating rating, AccessGroup accessGroup, int startingIndex, int requestedCount);
  
  public abstract int retrieveMoviesForRatingCount(MPAARating rating, AccessGroup accessGroup);
}
