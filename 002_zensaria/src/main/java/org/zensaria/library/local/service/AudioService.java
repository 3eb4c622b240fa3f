/*
 * Keeps the database and search index in step with audio files, and offers paged track and album
 * queries. Adding a track first resolves its album, folder chain, genre and cover image so their
 * ids can be stored on the new row. Only then does it create the track, and after it the person
 * links and metadata descriptors that need the track's id. Removing and updating release the old
 * album, genre, cover and folder only after the track row no longer points at them, so an album is
 * deleted only once its track count reaches zero. Most other methods pass straight through to the
 * track or album DAO, each listing paired with a matching count.
 */
package org.zensaria.library.local.service;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.zensaria.db.dao.DAOFactory;
import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.MetadataDescriptor;
import org.zensaria.library.entities.MusicAlbum;
import org.zensaria.library.entities.MusicTrack;
import org.zensaria.library.entities.Person;
import org.zensaria.library.entities.Repository;
import org.zensaria.library.local.metadata.AudioMetadata;
import org.zensaria.library.local.metadata.extractor.MetadataFile;
import org.zensaria.library.search.SearchIndexer;
import org.zensaria.library.search.SearchManager;
import org.zensaria.library.service.Service;
import org.zensaria.util.ObjectValidator;
import org.zensaria.util.Tupple;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AudioService implements Service {

    private static final Logger log = LoggerFactory.getLogger(AudioService.class);

    /**
     * Inserts one new track for the given metadata under the given repository, whose id is read,
     * so repository must not be null. Null metadata only logs a warning and stores nothing.
     */
    public static void addMusicTrackToLibrary(AudioMetadata metadata, Repository repository) {
        if (metadata != null) {
            log.debug(String.format("Adding music track into database: %s", new Object[] { metadata.getTitle() }));

            // Null when the metadata has no album title, which leaves the track without an album.
            Long albumId = findOrCreateAlbum(metadata);
            // The tuple's first value is the id of the folder holding the file, stored on the
            // track below. The whole tuple, including its list of id and name pairs, is passed on
            // to search indexing at the end.
            Tupple<Long, List<Tupple<Long, String>>> folderHierarchy = FolderService.createOrReadFolder(repository, metadata.getFilePath());
            Long genreId = GenreService.findOrCreateGenre(metadata.getGenre());
            // A null rotation means no rotation. The result is null when there is no embedded
            // image or it cannot be converted, and the track then has no thumbnail.
            Long coverImageId = CoverImageService.createCoverImage(metadata.getCoverImage(), null);

            // The file name is the last path segment, for example "/music/a/song.mp3" gives
            // "song.mp3", while the full path is stored as well.
            MusicTrack track = new MusicTrack(metadata.getTitle(), metadata.getContainer(), new File(metadata.getFilePath()).getName(), metadata.getFilePath(), metadata.getFileSize(), folderHierarchy.getValueA(), repository.getId(), metadata.getDate());
            track.setAlbumId(albumId);
            track.setDuration(metadata.getDuration());
            track.setGenreId(genreId);
            track.setThumbnailId(coverImageId);
            track.setTrackNumber(metadata.getTrackNumber());
            track.setReleaseYear(metadata.getReleaseYear());
            track.setDescription(metadata.getDescription());
            track.setBitrate(metadata.getBitrate());
            track.setChannels(metadata.getChannels());
            track.setSampleFrequency(metadata.getSampleFrequency());
            track.setDiscNumber(metadata.getDiscNumber());
            track.setDirty(metadata.isDirty());

            // The generated id keys every later step (person roles, descriptors, search), so those
            // steps must follow this insert.
            Long mediaItemId = DAOFactory.getMusicTrackDAO().create(track);

            // Each person link is made only for a non-empty name; the metadata author is recorded
            // under the COMPOSER role.
            if (ObjectValidator.isNotEmpty(metadata.getArtist())) {
                DAOFactory.getPersonDAO().addPersonToMedia(metadata.getArtist(), Person.RoleType.ARTIST, mediaItemId);
            }

            if (ObjectValidator.isNotEmpty(metadata.getAuthor())) {
                DAOFactory.getPersonDAO().addPersonToMedia(metadata.getAuthor(), Person.RoleType.COMPOSER, mediaItemId);
            }

            // One descriptor is stored per metadata file, recording which extractor supplied data
            // and when that source was last updated.
            for (MetadataFile metadataFile : metadata.getMetadataFiles()) {
                MetadataDescriptor metadataDescriptor = new MetadataDescriptor(metadataFile.getExtractorType(), mediaItemId, metadataFile.getLastUpdatedDate(), metadataFile.getIdentifier());
                DAOFactory.getMetadataDescriptorDAO().create(metadataDescriptor);
            }

            // Indexing runs last so the search entry is built from the fully stored track and its
            // folder hierarchy.
            SearchService.makeAudioSearchable(mediaItemId, metadata, track, repository, folderHierarchy);
        } else {
            log.warn("Music track cannot be added to the library because no metadata has been provided");
        }
    }

    /**
     * Deletes a track and everything hanging off it. A null id or an unknown track only logs a
     * warning, because getSong returns null for both.
     */
    public static void removeMusicTrackFromLibrary(Long mediaItemId) {
        MusicTrack track = getSong(mediaItemId);
        if (track != null) {
            log.debug(String.format("Removing music track from database: %s", new Object[] { track.getTitle() }));

            // Rows that reference the track (person roles, playlist entries, descriptors) are
            // cleared before the track row itself is deleted.
            DAOFactory.getPersonDAO().removeAllPersonsFromMedia(mediaItemId);

            PlaylistService.removeMediaItemFromPlaylists(mediaItemId);

            DAOFactory.getMetadataDescriptorDAO().removeMetadataDescriptorsForMedia(mediaItemId);
            DAOFactory.getMusicTrackDAO().delete(track.getId());

            CoverImageService.removeCoverImage(track.getThumbnailId());
            // removeAlbum counts the album's remaining tracks, so it must run after the delete
            // above; run earlier, the count would still include this track and the album would
            // never be dropped.
            removeAlbum(track);

            // The folder and its parents are handed the local indexer, so folder removal also
            // updates search.
            FolderService.removeFolderAndItsParents(track.getFolderId(), SearchManager.getInstance().localIndexer());
            GenreService.removeGenre(track.getGenreId());

            // Uses the in-memory track read at the start, since the row is already gone.
            SearchService.makeAudioUnsearchable(mediaItemId, track);
        } else {
            log.warn("Music track cannot be removed from the library because it cannot be found");
        }
    }

    /**
     * Rewrites an existing track in place from fresh metadata. Id, file name, folder and
     * repository come from the stored row; path, size and all tag fields come from the metadata.
     * New album, genre and cover are resolved before the old ones are released, so an unchanged
     * album is looked up again and survives.
     */
    public static void updateMusicTrackInLibrary(AudioMetadata metadata, Long mediaItemId) {
        if (metadata != null) {
            log.debug(String.format("Updating music track in database: %s", new Object[] { metadata.getTitle() }));
            MusicTrack track = getSong(mediaItemId);

            // With the same album title and album artist, findAlbum returns the existing album, so
            // the track keeps its album id and removeAlbum below finds it still in use.
            Long albumId = findOrCreateAlbum(metadata);
            Long genreId = GenreService.findOrCreateGenre(metadata.getGenre());
            // A new cover image row is always created; the previous one is deleted further down.
            Long coverImageId = CoverImageService.createCoverImage(metadata.getCoverImage(), null);

            MusicTrack updatedTrack = new MusicTrack(metadata.getTitle(), metadata.getContainer(), track.getFileName(), metadata.getFilePath(), metadata.getFileSize(), track.getFolderId(), track.getRepositoryId(), metadata.getDate());
            updatedTrack.setId(track.getId());
            updatedTrack.setAlbumId(albumId);
            updatedTrack.setDuration(metadata.getDuration());
            updatedTrack.setGenreId(genreId);
            updatedTrack.setThumbnailId(coverImageId);
            updatedTrack.setTrackNumber(metadata.getTrackNumber());
            updatedTrack.setReleaseYear(metadata.getReleaseYear());
            updatedTrack.setDescription(metadata.getDescription());
            updatedTrack.setBitrate(metadata.getBitrate());
            updatedTrack.setChannels(metadata.getChannels());
            updatedTrack.setSampleFrequency(metadata.getSampleFrequency());
            updatedTrack.setDiscNumber(metadata.getDiscNumber());
            updatedTrack.setDirty(metadata.isDirty());

            DAOFactory.getMusicTrackDAO().update(updatedTrack);

            // The role ids held before this update are captured first so they can be compared with
            // the roles re-added below.
            List<Long> originalArtistRoles = DAOFactory.getPersonDAO().getRoleIDsForMediaItem(Person.RoleType.ARTIST, mediaItemId);
            List<Long> originalComposerRoles = DAOFactory.getPersonDAO().getRoleIDsForMediaItem(Person.RoleType.COMPOSER, mediaItemId);

            List<Long> newArtistRoles = new ArrayList<>();
            List<Long> newComposerRoles = new ArrayList<>();
            if (ObjectValidator.isNotEmpty(metadata.getArtist())) {
                Long artistRoleId = DAOFactory.getPersonDAO().addPersonToMedia(metadata.getArtist(), Person.RoleType.ARTIST, mediaItemId);
                newArtistRoles.add(artistRoleId);
            }

            if (ObjectValidator.isNotEmpty(metadata.getAuthor())) {
                Long composerRoleId = DAOFactory.getPersonDAO().addPersonToMedia(metadata.getAuthor(), Person.RoleType.COMPOSER, mediaItemId);
                newComposerRoles.add(composerRoleId);
            }

            // Descriptors are replaced wholesale rather than merged: all old ones are deleted,
            // then one is created per current metadata file.
            DAOFactory.getMetadataDescriptorDAO().removeMetadataDescriptorsForMedia(mediaItemId);
            for (MetadataFile metadataFile : metadata.getMetadataFiles()) {
                MetadataDescriptor metadataDescriptor = new MetadataDescriptor(metadataFile.getExtractorType(), mediaItemId, metadataFile.getLastUpdatedDate(), metadataFile.getIdentifier());
                DAOFactory.getMetadataDescriptorDAO().create(metadataDescriptor);
            }

            // Runs after the track row was rewritten at the update call, so if the album changed,
            // the old album's count no longer includes this track and it is removed when empty.
            removeAlbum(track);
            GenreService.removeGenre(track.getGenreId());
            CoverImageService.removeCoverImage(track.getThumbnailId());

            // Only role ids missing from the new list are deleted. For example, old artist roles
            // [5, 7] and new [7] leave [5] to remove; if no artist is given, the new list is empty
            // and every old artist role is removed.
            originalArtistRoles.removeAll(newArtistRoles);
            DAOFactory.getPersonDAO().removePersonsAndRoles(originalArtistRoles);
            originalComposerRoles.removeAll(newComposerRoles);
            DAOFactory.getPersonDAO().removePersonsAndRoles(originalComposerRoles);

            // Repository and folder hierarchy are re-read from the stored ids, because this method
            // receives no Repository argument.
            SearchService.makeAudioSearchable(mediaItemId, metadata, updatedTrack, RepositoryService.getRepository(updatedTrack.getRepositoryId()), FolderService.getFolderHierarchy(updatedTrack.getFolderId()));
        } else {
            log.warn("Music track cannot be updated in the library because no metadata has been provided");
        }
    }

    /**
     * Paged listing: startingIndex and requestedCount go to the DAO unchanged, and
     * getNumberOfSongsForArtist gives the total for the same artist and access group. The listing
     * and count pairs below follow the same pattern.
     */
    public static List<MusicTrack> getListOfSongsForArtist(Long artistId, AccessGroup accessGroup, int startingIndex, int requestedCount) {
        return DAOFactory.getMusicTrackDAO().retrieveMusicTracksForArtist(artistId, accessGroup, startingIndex, requestedCount);
    }

    public static int getNumberOfSongsForArtist(Long artistId, AccessGroup accessGroup) {
        return DAOFactory.getMusicTrackDAO().retrieveMusicTracksForArtistCount(artistId, accessGroup);
    }

    public static List<MusicTrack> getListOfSongsForGenre(Long genreId, AccessGroup accessGroup, int startingIndex, int requestedCount) {
        return DAOFactory.getMusicTrackDAO().retrieveMusicTracksForGenre(genreId, accessGroup, startingIndex, requestedCount);
    }

    public static int getNumberOfSongsForGenre(Long genreId, AccessGroup accessGroup) {
        return DAOFactory.getMusicTrackDAO().retrieveMusicTracksForGenreCount(genreId, accessGroup);
    }

    public static List<MusicTrack> getListOfSongsForPlaylist(Long playlistId, AccessGroup accessGroup, int startingIndex, int requestedCount) {
        return DAOFactory.getMusicTrackDAO().retrieveMusicTracksForPlaylist(playlistId, accessGroup, startingIndex, requestedCount);
    }

    public static int getNumberOfSongsForPlaylist(Long playlistId, AccessGroup accessGroup) {
        return DAOFactory.getMusicTrackDAO().retrieveMusicTracksForPlaylistCount(playlistId, accessGroup);
    }

    /**
     * Returns the initial strings themselves, not tracks; each one can be passed to
     * getListOfSongsForInitial.
     */
    public static List<String> getListOfSongInitials(AccessGroup accessGroup, int startingIndex, int requestedCount) {
        return DAOFactory.getMusicTrackDAO().retrieveMusicTracksInitials(accessGroup, startingIndex, requestedCount);
    }

    public static int getNumberOfSongInitials(AccessGroup accessGroup) {
        return DAOFactory.getMusicTrackDAO().retrieveMusicTracksInitialsCount(accessGroup);
    }

    public static List<MusicTrack> getListOfSongsForInitial(String initial, AccessGroup accessGroup, int startingIndex, int requestedCount) {
        return DAOFactory.getMusicTrackDAO().retrieveMusicTracksForInitial(initial, accessGroup, startingIndex, requestedCount);
    }

    public static int getNumberOfSongsForInitial(String initial, AccessGroup accessGroup) {
        return DAOFactory.getMusicTrackDAO().retrieveMusicTracksForInitialCount(initial, accessGroup);
    }

    public static List<MusicTrack> getListOfSongsForFolder(Long folderId, AccessGroup accessGroup, int startingIndex, int requestedCount) {
        return DAOFactory.getMusicTrackDAO().retrieveMusicTracksForFolder(folderId, accessGroup, startingIndex, requestedCount);
    }

    public static int getNumberOfSongsForFolder(Long folderId, AccessGroup accessGroup) {
        return DAOFactory.getMusicTrackDAO().retrieveMusicTracksForFolderCount(folderId, accessGroup);
    }

    public static List<MusicTrack> getListOfAllSongs(AccessGroup accessGroup, int startingIndex, int requestedCount) {
        return DAOFactory.getMusicTrackDAO().retrieveAllMusicTracks(accessGroup, startingIndex, requestedCount);
    }

    public static int getNumberOfAllSongs(AccessGroup accessGroup) {
        return DAOFactory.getMusicTrackDAO().retrieveAllMusicTracksCount(accessGroup);
    }

    /**
     * The DAO takes its arguments in a different order (max, startingIndex, requestedCount,
     * accessGroup), so the reordering here must be kept if either signature changes.
     */
    public static List<MusicTrack> getListOfRandomSongs(int max, AccessGroup accessGroup, int startingIndex, int requestedCount) {
        return DAOFactory.getMusicTrackDAO().retrieveRandomMusicTracks(max, startingIndex, requestedCount, accessGroup);
    }

    public static int getNumberOfRandomSongs(int max, AccessGroup accessGroup) {
        return DAOFactory.getMusicTrackDAO().retrieveRandomMusicTracksCount(max, accessGroup);
    }

    /**
     * Album listings here take no access group, unlike the track listings.
     */
    public static List<MusicAlbum> getListOfRandomAlbums(int max, int startingIndex, int requestedCount) {
        return DAOFactory.getMusicAlbumDAO().retrieveRandomAlbums(max, startingIndex, requestedCount);
    }

    public static int getNumberOfRandomAlbums(int max) {
        return DAOFactory.getMusicAlbumDAO().retrieveRandomAlbumsCount(max);
    }

    /**
     * A null id returns null without touching the DAO; removeMusicTrackFromLibrary relies on this
     * to take its warning path.
     */
    public static MusicTrack getSong(Long musicTrackId) {
        if (musicTrackId != null) {
            return DAOFactory.getMusicTrackDAO().read(musicTrackId);
        }
        return null;
    }

    public static List<MusicAlbum> getListOfAlbumsForTrackRole(Long artistId, Person.RoleType role, int startingIndex, int requestedCount) {
        return DAOFactory.getMusicAlbumDAO().retrieveMusicAlbumsForTrackRole(artistId, role, startingIndex, requestedCount);
    }

    public static int getNumberOfAlbumsForTrackRole(Long artistId, Person.RoleType role) {
        return DAOFactory.getMusicAlbumDAO().retrieveMusicAlbumsForTrackRoleCount(artistId, role);
    }

    /**
     * Overload that selects albums by person name instead of by id.
     */
    public static List<MusicAlbum> getListOfAlbumsForTrackRole(String artistName, Person.RoleType role, int startingIndex, int requestedCount) {
        return DAOFactory.getMusicAlbumDAO().retrieveMusicAlbumsForTrackRole(artistName, role, startingIndex, requestedCount);
    }

    public static int getNumberOfAlbumsForTrackRole(String artistName, Person.RoleType role) {
        return DAOFactory.getMusicAlbumDAO().retrieveMusicAlbumsForTrackRoleCount(artistName, role);
    }

    public static List<MusicAlbum> getListOfAlbumsForAlbumArtist(Long artistId, int startingIndex, int requestedCount) {
        return DAOFactory.getMusicAlbumDAO().retrieveMusicAlbumsForAlbumArtist(artistId, startingIndex, requestedCount);
    }

    public static int getNumberOfAlbumsForAlbumArtist(Long artistId) {
        return DAOFactory.getMusicAlbumDAO().retrieveMusicAlbumsForAlbumArtistCount(artistId);
    }

    public static List<MusicTrack> getListOfSongsForTrackRoleAndAlbum(Long artistId, Person.RoleType role, Long albumId, AccessGroup accessGroup, int startingIndex, int requestedCount) {
        return DAOFactory.getMusicTrackDAO().retrieveMusicTracksForTrackRoleAndAlbum(artistId, role, albumId, accessGroup, startingIndex, requestedCount);
    }

    public static int getNumberOfSongsForTrackRoleAndAlbum(Long artistId, Person.RoleType role, Long albumId, AccessGroup accessGroup) {
        return DAOFactory.getMusicTrackDAO().retrieveMusicTracksForTrackRoleAndAlbumCount(artistId, role, albumId, accessGroup);
    }

    public static List<MusicTrack> getListOfSongsForAlbum(Long albumId, AccessGroup accessGroup, int startingIndex, int requestedCount) {
        return DAOFactory.getMusicTrackDAO().retrieveMusicTracksForAlbum(albumId, accessGroup, startingIndex, requestedCount);
    }

    public static int getNumberOfSongsForAlbum(Long albumId, AccessGroup accessGroup) {
        return DAOFactory.getMusicTrackDAO().retrieveMusicTracksForAlbumCount(albumId, accessGroup);
    }

    public static List<MusicAlbum> getListOfAllAlbums(int startingIndex, int requestedCount) {
        return DAOFactory.getMusicAlbumDAO().retrieveAllMusicAlbums(startingIndex, requestedCount);
    }

    public static int getNumberOfAllAlbums() {
        return DAOFactory.getMusicAlbumDAO().retrieveAllMusicAlbumsCount();
    }

    /**
     * Arguments are reordered for the DAO, with the access group last.
     */
    public static List<MusicAlbum> getListOfLastViewedAlbums(int max, AccessGroup accessGroup, int startIndex, int count) {
        return DAOFactory.getMusicAlbumDAO().retrieveLastViewedMusicAlbums(max, startIndex, count, accessGroup);
    }

    public static int getNumberOfLastViewedAlbums(int max, AccessGroup accessGroup) {
        return DAOFactory.getMusicAlbumDAO().retrieveLastViewedMusicAlbumsCount(max, accessGroup);
    }

    public static MusicAlbum getMusicAlbum(Long albumId) {
        if (albumId != null) {
            return DAOFactory.getMusicAlbumDAO().read(albumId);
        }

        return null;
    }

    /**
     * Deletes the track's album only when the DAO reports zero tracks left for it. The
     * album-artist links are removed first, collecting the person ids. Then the album row is
     * deleted, and the album plus each removed person is dropped from search under ALBUMS and
     * ALBUM_ARTISTS. A track without an album does nothing.
     */
    private static void removeAlbum(MusicTrack track) {
        if (track.getAlbumId() != null) {
            int numberOfTracks = DAOFactory.getMusicAlbumDAO().getNumberOfTracks(track.getAlbumId());

            if (numberOfTracks == 0) {
                List<Long> removedPersonIds = DAOFactory.getPersonDAO().removeAllPersonsFromMusicAlbum(track.getAlbumId());
                DAOFactory.getMusicAlbumDAO().delete(track.getAlbumId());

                SearchManager.getInstance().localIndexer().metadataRemoved(SearchIndexer.SearchCategory.ALBUMS, track.getAlbumId());
                for (Long personId : removedPersonIds)
                    SearchManager.getInstance().localIndexer().metadataRemoved(SearchIndexer.SearchCategory.ALBUM_ARTISTS, personId);
            }
        }
    }

    /**
     * Albums are matched on title together with album artist, so the same title under two album
     * artists gives two albums. A newly created album is linked to the album artist with the
     * ALBUM_ARTIST role. Returns null when the album title is empty.
     */
    private static Long findOrCreateAlbum(AudioMetadata metadata) {
        if (ObjectValidator.isNotEmpty(metadata.getAlbum())) {
            String albumArtist = metadata.getAlbumArtist();

            MusicAlbum album = DAOFactory.getMusicAlbumDAO().findAlbum(metadata.getAlbum(), albumArtist);
            if (album == null) {
                log.debug(String.format("Album %s (%s) not found, creating a new one", new Object[] { metadata.getAlbum(), albumArtist }));
                album = new MusicAlbum(metadata.getAlbum());
                Long albumId = DAOFactory.getMusicAlbumDAO().create(album);
                DAOFactory.getPersonDAO().addPersonToMusicAlbum(metadata.getAlbumArtist(), Person.RoleType.ALBUM_ARTIST, albumId);
                return albumId;
            }

            log.debug(String.format("Album %s found, attaching the music track to it", new Object[] { album.getTitle() }));
            return album.getId();
        }

        return null;
    }
}
