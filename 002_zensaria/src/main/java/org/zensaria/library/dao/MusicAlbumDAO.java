package org.zensaria.library.dao;

import java.util.List;

import org.zensaria.db.dao.GenericDAO;
import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.MusicAlbum;
import org.zensaria.library.entities.Person;

/**
 * Music albums. Each paged list method (startingIndex, requestedCount) has a Count partner taking
 * the same filters. The methods with a max argument page inside the first max rows only.
 */
public abstract interface MusicAlbumDAO extends GenericDAO<MusicAlbum>
{
  /**
   * Finds the album with the title and album artist. A null or empty artist matches only albums
   * without an album artist.
   */
  public abstract MusicAlbum findAlbum(String title, String albumArtistName);

  public abstract int getNumberOfTracks(Long albumId);

  public abstract List<MusicAlbum> retrieveAllMusicAlbums(int startingIndex, int requestedCount);

  public abstract int retrieveAllMusicAlbumsCount();

  public abstract List<MusicAlbum> retrieveLastViewedMusicAlbums(int max, int startingIndex, int requestedCount, AccessGroup accessGroup);

  public abstract int retrieveLastViewedMusicAlbumsCount(int max, AccessGroup accessGroup);

  public abstract List<MusicAlbum> retrieveMusicAlbumsForAlbumArtist(Long personId, int startingIndex, int requestedCount);

  public abstract int retrieveMusicAlbumsForAlbumArtistCount(Long personId);

  public abstract List<MusicAlbum> retrieveMusicAlbumsForTrackRole(Long personId, Person.RoleType role, int startingIndex, int requestedCount);

  public abstract int retrieveMusicAlbumsForTrackRoleCount(Long personId, Person.RoleType role);

  public abstract List<MusicAlbum> retrieveMusicAlbumsForTrackRole(String personName, Person.RoleType role, int startingIndex, int requestedCount);

  public abstract int retrieveMusicAlbumsForTrackRoleCount(String personName, Person.RoleType role);

  public abstract List<MusicAlbum> retrieveRandomAlbums(int max, int startingIndex, int requestedCount);

  public abstract int retrieveRandomAlbumsCount(int max);
}
