/*
 * Declares track lookups by artist, genre, playlist, title initial, folder, album and a person's
 * role on an album, along with an unfiltered list and a random pick, each limited by an
 * AccessGroup. The random pair puts its arguments in a different order from the others: max comes
 * first and the access group comes after the paging values.
 */
package org.zensaria.library.dao;

import java.util.List;

import org.zensaria.db.dao.GenericDAO;
import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.MusicTrack;
import org.zensaria.library.entities.Person;

/**
 * Music track queries scoped by an access group. Each paged list method (startingIndex,
 * requestedCount) has a Count partner that takes the same filters without paging.
 */
public abstract interface MusicTrackDAO extends GenericDAO<MusicTrack>
{
  public abstract List<MusicTrack> retrieveMusicTracksForArtist(Long artistId, AccessGroup accessGroup, int startingIndex, int requestedCount);

  public abstract int retrieveMusicTracksForArtistCount(Long artistId, AccessGroup accessGroup);

  public abstract List<MusicTrack> retrieveMusicTracksForGenre(Long genreId, AccessGroup accessGroup, int startingIndex, int requestedCount);

  public abstract int retrieveMusicTracksForGenreCount(Long genreId, AccessGroup accessGroup);

  public abstract List<MusicTrack> retrieveMusicTracksForPlaylist(Long playlistId, AccessGroup accessGroup, int startingIndex, int requestedCount);

  public abstract int retrieveMusicTracksForPlaylistCount(Long playlistId, AccessGroup accessGroup);

  /**
   * Returns plain strings rather than tracks, paged by the same startingIndex and requestedCount
   * pair, and its Count partner counts those strings.
   */
  public abstract List<String> retrieveMusicTracksInitials(AccessGroup accessGroup, int startingIndex, int requestedCount);

  public abstract int retrieveMusicTracksInitialsCount(AccessGroup accessGroup);

  public abstract List<MusicTrack> retrieveMusicTracksForInitial(String initial, AccessGroup accessGroup, int startingIndex, int requestedCount);

  public abstract int retrieveMusicTracksForInitialCount(String initial, AccessGroup accessGroup);

  public abstract List<MusicTrack> retrieveMusicTracksForFolder(Long folderId, AccessGroup accessGroup, int startingIndex, int requestedCount);

  public abstract int retrieveMusicTracksForFolderCount(Long folderId, AccessGroup accessGroup);

  public abstract List<MusicTrack> retrieveMusicTracksForAlbum(Long albumId, AccessGroup accessGroup, int startingIndex, int requestedCount);

  public abstract int retrieveMusicTracksForAlbumCount(Long albumId, AccessGroup accessGroup);

  public abstract List<MusicTrack> retrieveAllMusicTracks(AccessGroup accessGroup, int startingIndex, int requestedCount);

  public abstract int retrieveAllMusicTracksCount(AccessGroup accessGroup);

  /**
   * Combines three filters, a person, a Person.RoleType and an album, and takes the person as an
   * id, not a name.
   */
  public abstract List<MusicTrack> retrieveMusicTracksForTrackRoleAndAlbum(Long personId, Person.RoleType role, Long albumId, AccessGroup accessGroup, int startingIndex, int requestedCount);

  public abstract int retrieveMusicTracksForTrackRoleAndAlbumCount(Long personId, Person.RoleType role, Long albumId, AccessGroup accessGroup);

  /**
   * Pages inside max randomly chosen tracks; the same max must go to the Count method.
   */
  public abstract List<MusicTrack> retrieveRandomMusicTracks(int max, int startingIndex, int requestedCount, AccessGroup accessGroup);

  /**
   * Needs the same access group as the list call, as well as the same max, for the count to
   * describe the rows the list pages through.
   */
  public abstract int retrieveRandomMusicTracksCount(int max, AccessGroup accessGroup);
}
