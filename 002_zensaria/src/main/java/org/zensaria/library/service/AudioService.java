/*
 * Keeps the music library's database in step with extracted audio metadata and serves paged
 * queries over tracks and albums. Adding a track first resolves or creates its album, folder,
 * genre and cover image through the sibling services, then stores the track, its artist link and
 * one descriptor per metadata file. Updating keeps the stored track's id, file name and folder,
 * rebuilds the linked rows from the new metadata, and then lets the old album, genre, cover and
 * artist roles go once nothing else needs them. Removal deletes the track before the cleanup
 * calls, so their usage counts no longer include it. The query methods only delegate to the DAOs.
 */
package org.zensaria.library.service;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.zensaria.db.dao.DAOFactory;
import org.zensaria.library.entities.MetadataDescriptor;
import org.zensaria.library.entities.MusicAlbum;
import org.zensaria.library.entities.MusicTrack;
import org.zensaria.library.entities.Person;
import org.zensaria.library.entities.Repository;
import org.zensaria.library.metadata.AudioMetadata;
import org.zensaria.library.metadata.extractor.MetadataFile;
import org.zensaria.util.ObjectValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logic for handling music tracks, albums, genres, etc. It extracts and passes metadata from/to the repository layer
 * components. It also implements business rules.
 */
public class AudioService implements Service {

    private static final Logger log = LoggerFactory.getLogger(AudioService.class);

    /**
     * A null metadata argument only logs a warning. The album, folder, genre and cover image ids
     * are resolved before the track is built because the track stores them. Any of them may be
     * null when the metadata lacks that information, for example an empty genre name or missing
     * cover data.
     */
    public static void addMusicTrackToLibrary(AudioMetadata metadata, Repository repository) {
        if (metadata != null) {
            log.debug(String.format("Adding music track into database: %s", metadata.getTitle()));
            Long albumId = findOrCreateAlbum(metadata);
            Long folderId = FolderService.createOrReadFolder(repository, metadata.getFilePath());
            Long genreId = GenreService.findOrCreateGenre(metadata.getGenre());
            Long coverImageId = CoverImageService.createCoverImage(metadata.getCoverImage());
            // The stored file name is the last element of the file path, so a path ending in
            // Rock/song.mp3 is stored as song.mp3. The directory part is represented by the folder
            // id instead.
            MusicTrack track = new MusicTrack(metadata.getTitle(), metadata.getContainer(), new File(
                    metadata.getFilePath()).getName(), metadata.getFileSize(), folderId, metadata.getDate());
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

            // create returns the new media item id, which the artist link and the descriptors
            // below need, so those steps must come after it.
            Long mediaItemId = DAOFactory.getMusicTrackDAO().create(track);
            // The artist link is written only when an author is present; a track without an author
            // gets no artist role.
            if (ObjectValidator.isNotEmpty(metadata.getAuthor())) {
                DAOFactory.getPersonDAO().addPersonToMedia(metadata.getAuthor(), Person.RoleType.ARTIST, mediaItemId);
            }

            // save metadata file descriptors
            for (MetadataFile metadataFile : metadata.getMetadataFiles()) {
                // Each descriptor records the extractor type, last update date and identifier of
                // one metadata file, tied to the new media item id.
                MetadataDescriptor metadataDescriptor = new MetadataDescriptor(metadataFile.getExtractorType(),
                        mediaItemId, metadataFile.getLastUpdatedDate(), metadataFile.getIdentifier());
                DAOFactory.getMetadataDescriptorDAO().create(metadataDescriptor);
            }
        } else {
            log.warn("Music track cannot be added to the library because no metadata has been provided");
        }
    }

    /**
     * Remove the music track from the database. If the album, genre or folder doesn't contain any other music tracks
     * after this track is deleted, those items are removed too
     * 
     * @param mediaItemId
     *            music track id
     */
    public static void removeMusicTrackFromLibrary(Long mediaItemId) {
        // getSong returns null for a null id, which also ends up in the warning branch.
        MusicTrack track = getSong(mediaItemId);
        if (track != null) {
            log.debug(String.format("Removing music track from database: %s", track.getTitle()));
            // Person links and descriptors refer to the media item, so they are removed before the
            // track row itself.
            DAOFactory.getPersonDAO().removeAllPersonsFromMedia(mediaItemId);
            DAOFactory.getMetadataDescriptorDAO().removeMetadataDescriptorsForMedia(mediaItemId);
            DAOFactory.getMusicTrackDAO().delete(track.getId());
            // These cleanup calls run after the track delete, so the album, folder and genre usage
            // counts checked inside them no longer include this track. The cover image is deleted
            // without a count check because createCoverImage makes a new row for every track it is
            // called for.
            CoverImageService.removeCoverImage(track.getThumbnailId());
            removeAlbum(track);
            // Walks up the folder chain, deleting each folder left without media items and
            // subfolders.
            FolderService.removeFolderAndItsParents(track.getFolderId());
            GenreService.removeGenre(track.getGenreId());
        } else {
            log.warn("Music track cannot be removed from the library because it cannot be found");
        }
    }

    /**
     * Rebuilds the stored track for mediaItemId from fresh metadata. File name and folder are
     * copied from the stored track, so a metadata update never moves the track; every other field
     * comes from the metadata. The new album and genre are resolved before the old ones are
     * released, so an unchanged album is found again instead of being recreated.
     */
    public static void updateMusicTrackInLibrary(AudioMetadata metadata, Long mediaItemId) {
        if (metadata != null) {
            log.debug(String.format("Updating music track in database: %s", metadata.getTitle()));
            MusicTrack track = getSong(mediaItemId);
            Long albumId = findOrCreateAlbum(metadata);
            Long genreId = GenreService.findOrCreateGenre(metadata.getGenre());
            // A new cover image row is created on every update; the previous one is deleted
            // further down.
            Long coverImageId = CoverImageService.createCoverImage(metadata.getCoverImage());
            MusicTrack updatedTrack = new MusicTrack(metadata.getTitle(), metadata.getContainer(), track.getFileName(),
                    metadata.getFileSize(), track.getFolderId(), metadata.getDate());
            // Keeping the stored id makes update overwrite the existing row rather than add one.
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
            updatedTrack.setDirty(false);
            DAOFactory.getMusicTrackDAO().update(updatedTrack);

            // update artist
            List<Long> originalArtistRoles = DAOFactory.getPersonDAO().getRoleIDsForMediaItem(Person.RoleType.ARTIST,
                    mediaItemId);
            // Collects the role ids produced by this update so they can be subtracted from the
            // original ones below.
            List<Long> newArtistRoles = new ArrayList<>();
            if (ObjectValidator.isNotEmpty(metadata.getAuthor())) {
                // have artist information
                Long artistRoleId = DAOFactory.getPersonDAO().addPersonToMedia(metadata.getAuthor(),
                        Person.RoleType.ARTIST, mediaItemId);
                newArtistRoles.add(artistRoleId);
            }

            // remove all metadata descriptors for this music track
            DAOFactory.getMetadataDescriptorDAO().removeMetadataDescriptorsForMedia(mediaItemId);
            // save metadata file descriptors
            for (MetadataFile metadataFile : metadata.getMetadataFiles()) {
                // The descriptors were all removed just above and are recreated here, so the
                // stored set matches exactly the metadata files of this update.
                MetadataDescriptor metadataDescriptor = new MetadataDescriptor(metadataFile.getExtractorType(),
                        mediaItemId, metadataFile.getLastUpdatedDate(), metadataFile.getIdentifier());
                DAOFactory.getMetadataDescriptorDAO().create(metadataDescriptor);
            }

            // remove links to items that might not be used anymore
            removeAlbum(track);
            // track still holds the pre-update album, genre and cover ids, and the updated row is
            // already written, so the counts see only the new references. For example, an
            // unchanged genre is still counted through this track and is kept, while a genre that
            // only this track used is deleted. The old cover is deleted without a count check.
            GenreService.removeGenre(track.getGenreId());
            CoverImageService.removeCoverImage(track.getThumbnailId());

            // remove original roles not present after metadata update
            originalArtistRoles.removeAll(newArtistRoles);
            // Role ids present before the update but not returned by this update are removed.
            // Example: originals [7, 8] and a new role id 7 leave [8] to remove. With no author
            // the new list is empty, so every original artist role goes.
            DAOFactory.getPersonDAO().removePersonsAndRoles(originalArtistRoles);
        } else {
            log.warn("Music track cannot be updated in the library because no metadata has been provided");
        }
    }

    /**
     * This method and the list and count pairs below delegate straight to the DAO. startingIndex
     * and requestedCount select one page, and the matching count method gives the total needed to
     * page through it.
     */
    public static List<MusicTrack> getListOfSongsForArtist(Long artistId, int startingIndex, int requestedCount) {
        return DAOFactory.getMusicTrackDAO().retrieveMusicTracksForArtist(artistId, startingIndex, requestedCount);
    }

    public static int getNumberOfSongsForArtist(Long artistId) {
        return DAOFactory.getMusicTrackDAO().retrieveMusicTracksForArtistCount(artistId);
    }

    public static List<MusicTrack> getListOfSongsForGenre(Long genreId, int startingIndex, int requestedCount) {
        return DAOFactory.getMusicTrackDAO().retrieveMusicTracksForGenre(genreId, startingIndex, requestedCount);
    }

    public static int getNumberOfSongsForGenre(Long genreId) {
        return DAOFactory.getMusicTrackDAO().retrieveMusicTracksForGenreCount(genreId);
    }

    public static List<String> getListOfSongInitials(int startingIndex, int requestedCount) {
        return DAOFactory.getMusicTrackDAO().retrieveMusicTracksInitials(startingIndex, requestedCount);
    }

    public static int getNumberOfSongInitials() {
        return DAOFactory.getMusicTrackDAO().retrieveMusicTracksInitialsCount();
    }

    public static List<MusicTrack> getListOfSongsForInitial(String initial, int startingIndex, int requestedCount) {
        return DAOFactory.getMusicTrackDAO().retrieveMusicTracksForInitial(initial, startingIndex, requestedCount);
    }

    public static int getNumberOfSongsForInitial(String initial) {
        return DAOFactory.getMusicTrackDAO().retrieveMusicTracksForInitialCount(initial);
    }

    public static List<MusicTrack> getListOfSongsForFolder(Long folderId, int startingIndex, int requestedCount) {
        return DAOFactory.getMusicTrackDAO().retrieveMusicTracksForFolder(folderId, startingIndex, requestedCount);
    }

    public static int getNumberOfSongsForFolder(Long folderId) {
        return DAOFactory.getMusicTrackDAO().retrieveMusicTracksForFolderCount(folderId);
    }

    public static List<MusicTrack> getListOfAllSongs(int startingIndex, int requestedCount) {
        return DAOFactory.getMusicTrackDAO().retrieveAllMusicTracks(startingIndex, requestedCount);
    }

    public static int getNumberOfAllSongs() {
        return DAOFactory.getMusicTrackDAO().retrieveAllMusicTracksCount();
    }

    public static List<MusicTrack> getListOfRandomSongs(int startingIndex, int requestedCount) {
        return DAOFactory.getMusicTrackDAO().retrieveRandomMusicTracks(requestedCount);
    }

    public static int getNumberOfRandomSongs(int max) {
        return DAOFactory.getMusicTrackDAO().retrieveRandomMusicTracksCount(max);
    }

    /**
     * Returns null without calling the DAO when the id is null; both remove and update rely on
     * this.
     */
    public static MusicTrack getSong(Long musicTrackId) {
        if (musicTrackId != null) {
            return DAOFactory.getMusicTrackDAO().read(musicTrackId);
        } else {
            return null;
        }
    }

    public static List<MusicAlbum> getListOfAlbumsForArtist(Long artistId, int startingIndex, int requestedCount) {
        return DAOFactory.getMusicAlbumDAO().retrieveMusicAlbumsForArtist(artistId, startingIndex, requestedCount);

    }

    public static int getNumberOfAlbumsForArtist(Long artistId) {
        return DAOFactory.getMusicAlbumDAO().retrieveMusicAlbumsForArtistCount(artistId);
    }

    public static List<MusicTrack> getListOfSongsForArtistAndAlbum(Long artistId, Long albumId, int startingIndex,
            int requestedCount) {
        return DAOFactory.getMusicTrackDAO().retrieveMusicTracksForArtistAndAlbum(artistId, albumId, startingIndex,
                requestedCount);

    }

    public static int getNumberOfSongsForArtistAndAlbum(Long artistId, Long albumId) {
        return DAOFactory.getMusicTrackDAO().retrieveMusicTracksForArtistAndAlbumCount(artistId, albumId);
    }

    public static List<MusicTrack> getListOfSongsForAlbum(Long albumId, int startingIndex, int requestedCount) {
        return DAOFactory.getMusicTrackDAO().retrieveMusicTracksForAlbum(albumId, startingIndex, requestedCount);

    }

    public static int getNumberOfSongsForAlbum(Long albumId) {
        return DAOFactory.getMusicTrackDAO().retrieveMusicTracksForAlbumCount(albumId);
    }

    public static List<MusicAlbum> getListOfAllAlbums(int startingIndex, int requestedCount) {
        return DAOFactory.getMusicAlbumDAO().retrieveAllMusicAlbums(startingIndex, requestedCount);

    }

    public static int getNumberOfAllAlbums() {
        return DAOFactory.getMusicAlbumDAO().retrieveAllMusicAlbumsCount();
    }

    public static MusicAlbum getMusicAlbum(Long albumId) {
        if (albumId != null) {
            return DAOFactory.getMusicAlbumDAO().read(albumId);
        } else {
            return null;
        }
    }

    /**
     * Deletes the track's album only when the DAO reports no remaining tracks for it, and ignores
     * tracks without an album. Callers must already have written or deleted the track so that the
     * count reflects the change.
     */
    private static void removeAlbum(MusicTrack track) {
        if (track.getAlbumId() != null) {
            // remove Album if this was the last track for it
            int numberOfTracks = DAOFactory.getMusicAlbumDAO().getNumberOfTracks(track.getAlbumId());
            if (numberOfTracks == 0) {
                DAOFactory.getMusicAlbumDAO().delete(track.getAlbumId());
            }
        }
    }

    /**
     * Returns null when the metadata has no album name, leaving the track without an album. Albums
     * are matched by title together with album artist, so the same title under two artists gives
     * two separate albums.
     */
    private static Long findOrCreateAlbum(AudioMetadata metadata) {
        if (ObjectValidator.isNotEmpty(metadata.getAlbum())) {
            // don't use album artist if it is empty or "Unknown" - use the track author instead
            String albumArtist = ObjectValidator.isEmpty(metadata.getAlbumArtist())
                    || metadata.getAlbumArtist().equals("Unknown") ? metadata.getAuthor() : metadata.getAlbumArtist();
            // Example: album "Live" with album artist "Unknown" and author "Band A" is looked up
            // as ("Live", "Band A"). With album artist "Band B" the same title is looked up as
            // ("Live", "Band B").
            MusicAlbum album = DAOFactory.getMusicAlbumDAO().findAlbum(metadata.getAlbum(), albumArtist);
            if (album == null) {
                log.debug(String.format("Album %s (%s) not found, creating a new one", metadata.getAlbum(),
                        albumArtist));
                album = new MusicAlbum(metadata.getAlbum(), null, albumArtist);
                return DAOFactory.getMusicAlbumDAO().create(album);
            } else {
                log.debug(String.format("Album %s found, attaching the music track to it", album.getTitle()));
                return album.getId();
            }
        }
        return null;
    }
}
