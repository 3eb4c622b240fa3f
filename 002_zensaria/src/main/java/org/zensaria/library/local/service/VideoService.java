/*
 * Keeps the video library's database rows, person roles, series, genres, cover images, folders,
 * metadata descriptors and search index in step with scanned VideoMetadata, and answers paged
 * browse queries for videos and series. Adding a video resolves the folder, genre, series and
 * cover image ids first, builds and inserts a Video with them, then links persons and metadata
 * descriptors to the new row id and finally hands everything to SearchService. Removing and
 * updating work the other way round: rows that point at the media item are dealt with first, and
 * the genre, cover image, series and folder it referenced are handed to their services for removal
 * afterwards. Almost all other methods are thin pass-throughs to the video and series DAOs, each
 * list query paired with a count query that takes the same filters. The genre, initial and
 * release-year-list queries also pass the configuration's series browse filter flag.
 */
package org.zensaria.library.local.service;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.zensaria.config.Configuration;
import org.zensaria.db.dao.DAOFactory;
import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.MetadataDescriptor;
import org.zensaria.library.entities.Person;
import org.zensaria.library.entities.Repository;
import org.zensaria.library.entities.Series;
import org.zensaria.library.entities.Video;
import org.zensaria.library.local.metadata.ImageDescriptor;
import org.zensaria.library.local.metadata.MPAARating;
import org.zensaria.library.local.metadata.VideoMetadata;
import org.zensaria.library.local.metadata.extractor.MetadataFile;
import org.zensaria.library.search.SearchIndexer;
import org.zensaria.library.search.SearchManager;
import org.zensaria.library.service.Service;
import org.zensaria.util.DateUtils;
import org.zensaria.util.ObjectValidator;
import org.zensaria.util.Tupple;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VideoService implements Service
{
    private static final Logger log = LoggerFactory.getLogger(VideoService.class);

    /**
     * Null metadata only logs a warning and writes nothing. The repository must be non-null,
     * because both the folder lookup and the Video constructor read from it.
     */
    public static void addVideoToLibrary(VideoMetadata metadata, Repository repository)
    {
        if (metadata != null) {
            log.debug(String.format("Adding video into database: %s", metadata.getTitle()));
            // The tuple's first value is the folder id stored on the video. The whole tuple is
            // also passed to the search indexing at the end.
            Tupple<Long, List<Tupple<Long, String>>> folderHierarchy = FolderService.createOrReadFolder(repository,
                    metadata.getFilePath());
            Long genreId = GenreService.findOrCreateGenre(metadata.getGenre());
            // Yields null when the metadata has no series name, which leaves the video's series id
            // null below.
            Series series = findOrCreateSeries(metadata.getSeriesName(), metadata.getSeriesCoverImage());
            Long coverImageId = CoverImageService.createCoverImage(metadata.getCoverImage(), null);

            // The stored file name is the last element of the path, for example
            // "/media/films/a.mkv" gives "a.mkv". The folder id and repository id come from the
            // lookups above.
            Video video = new Video(metadata.getTitle(), metadata.getContainer(), new File(metadata.getFilePath())
                    .getName(), metadata.getFilePath(), metadata.getFileSize(), folderHierarchy.getValueA(),
                    repository.getId(), metadata.getDate());
            video.setDuration(metadata.getDuration());
            video.setGenreId(genreId);
            video.setThumbnailId(coverImageId);
            video.setDescription(metadata.getDescription());
            video.setBitrate(metadata.getBitrate());
            video.setAudioBitrate(metadata.getAudioBitrate());
            video.setWidth(metadata.getWidth());
            video.setHeight(metadata.getHeight());
            video.setRating(metadata.getMPAARating());
            video.setEpisodeNumber(metadata.getEpisodeNumber());
            video.setSeasonNumber(metadata.getSeasonNumber());
            video.setSeriesId(series != null ? series.getId() : null);
            video.setAudioCodec(metadata.getAudioCodec());
            video.setVideoCodec(metadata.getVideoCodec());
            video.setAudioStreamIndex(metadata.getAudioStreamIndex());
            video.setVideoStreamIndex(metadata.getVideoStreamIndex());
            video.setChannels(metadata.getChannels());
            video.setFps(metadata.getFps());
            video.setFrequency(metadata.getFrequency());
            video.setContentType(metadata.getContentType());
            video.setTimestampType(metadata.getTimestampType());
            video.setH264Profile(metadata.getH264Profile());
            video.setH264Levels(metadata.getH264Levels());
            video.setFtyp(metadata.getFtyp());
            video.setSar(metadata.getSar());
            video.setVideoFourCC(metadata.getVideoFourCC());
            video.setOnlineIdentifiers(metadata.getOnlineIdentifiers());
            // Subtitles are added to the new Video's own list rather than set, so the list ends up
            // holding only the metadata's entries.
            video.getEmbeddedSubtitles().addAll(metadata.getEmbeddedSubtitles());
            // The release year is derived from the date the constructor just stored, so it must
            // follow construction.
            video.setReleaseYear(DateUtils.getYear(video.getDate()));
            video.setDirty(metadata.isDirty());

            // The id returned by create is the key for every person link and descriptor row below,
            // so those steps must come after this insert.
            Long mediaItemId = DAOFactory.getVideoDAO().create(video);
            // Null person lists are skipped. The metadata file list further down is iterated
            // without a check, so it must be non-null.
            if (metadata.getDirectors() != null) {
                for (String director : metadata.getDirectors()) {
                    DAOFactory.getPersonDAO()
                            .addPersonToMedia(director, Person.RoleType.DIRECTOR, mediaItemId);
                }
            }
            if (metadata.getProducers() != null) {
                for (String producer : metadata.getProducers()) {
                    DAOFactory.getPersonDAO()
                            .addPersonToMedia(producer, Person.RoleType.PRODUCER, mediaItemId);
                }
            }
            if (metadata.getActors() != null) {
                for (String actor : metadata.getActors()) {
                    DAOFactory.getPersonDAO()
                            .addPersonToMedia(actor, Person.RoleType.ACTOR, mediaItemId);
                }
            }
            for (MetadataFile metadataFile : metadata.getMetadataFiles()) {
                MetadataDescriptor metadataDescriptor = new MetadataDescriptor(metadataFile.getExtractorType(),
                        mediaItemId, metadataFile.getLastUpdatedDate(), metadataFile.getIdentifier());
                DAOFactory.getMetadataDescriptorDAO().create(metadataDescriptor);
            }

            // Indexing runs last so the search entry is built from the video, series and folder
            // data already written.
            SearchService.makeVideoSearchable(mediaItemId, metadata, video, repository, series, folderHierarchy);
        } else {
            log.warn("Video cannot be added to the library because no metadata has been provided");
        }
    }

    /**
     * Nothing is changed when getVideo returns null, which includes a null id.
     */
    public static void removeVideoFromLibrary(Long mediaItemId)
    {
        Video video = getVideo(mediaItemId);
        if (video != null) {
            log.debug(String.format("Removing video from database: %s", video.getTitle()));
            // Person links, playlist entries and metadata descriptors that refer to the media item
            // are removed before the video row itself.
            DAOFactory.getPersonDAO().removeAllPersonsFromMedia(mediaItemId);
            PlaylistService.removeMediaItemFromPlaylists(mediaItemId);
            DAOFactory.getMetadataDescriptorDAO().removeMetadataDescriptorsForMedia(mediaItemId);
            DAOFactory.getVideoDAO().delete(video.getId());

            // The shared entities are cleaned up after the video row is deleted, so removeSeries
            // counts episodes without this video and drops a series whose last episode this was.
            CoverImageService.removeCoverImage(video.getThumbnailId());
            removeSeries(video.getSeriesId());
            FolderService.removeFolderAndItsParents(video.getFolderId(), SearchManager.getInstance().localIndexer());
            GenreService.removeGenre(video.getGenreId());
            // Unindexing uses the Video read before deletion, because the row no longer exists at
            // this point.
            SearchService.makeVideoUnsearchable(mediaItemId, video);
        } else {
            log.warn("Video cannot be removed from the library because it cannot be found");
        }
    }

    /**
     * The stored video's file name, folder id and repository id are kept. Every other field is
     * taken from the metadata. mediaItemId must identify an existing video, because the stored
     * video is dereferenced without a null check.
     */
    public static void updateVideoInLibrary(VideoMetadata metadata, Long mediaItemId)
    {
        if (metadata != null) {
            log.debug(String.format("Updating video in database: %s", metadata.getTitle()));
            Video video = getVideo(mediaItemId);

            // New genre, series and cover entries are resolved before the old ones are released at
            // the end. While the old ones are released, the stored row already points at the new
            // ids.
            Long genreId = GenreService.findOrCreateGenre(metadata.getGenre());
            Series series = findOrCreateSeries(metadata.getSeriesName(), metadata.getSeriesCoverImage());
            // A cover image is created from the metadata again, and the one recorded on the stored
            // video is removed further down.
            Long coverImageId = CoverImageService.createCoverImage(metadata.getCoverImage(), null);

            Video updatedVideo = new Video(metadata.getTitle(), metadata.getContainer(), video.getFileName(),
                    metadata.getFilePath(), metadata.getFileSize(), video.getFolderId(), video.getRepositoryId(),
                    metadata.getDate());
            // Reusing the stored id makes the DAO update overwrite the existing row instead of
            // inserting a new one.
            updatedVideo.setId(video.getId());
            updatedVideo.setDuration(metadata.getDuration());
            updatedVideo.setGenreId(genreId);
            updatedVideo.setThumbnailId(coverImageId);
            updatedVideo.setDescription(metadata.getDescription());
            updatedVideo.setBitrate(metadata.getBitrate());
            updatedVideo.setAudioBitrate(metadata.getAudioBitrate());
            updatedVideo.setWidth(metadata.getWidth());
            updatedVideo.setHeight(metadata.getHeight());
            updatedVideo.setRating(metadata.getMPAARating());
            updatedVideo.setEpisodeNumber(metadata.getEpisodeNumber());
            updatedVideo.setSeasonNumber(metadata.getSeasonNumber());
            updatedVideo.setSeriesId(series != null ? series.getId() : null);
            updatedVideo.setAudioCodec(metadata.getAudioCodec());
            updatedVideo.setVideoCodec(metadata.getVideoCodec());
            updatedVideo.setAudioStreamIndex(metadata.getAudioStreamIndex());
            updatedVideo.setVideoStreamIndex(metadata.getVideoStreamIndex());
            updatedVideo.setChannels(metadata.getChannels());
            updatedVideo.setFps(metadata.getFps());
            updatedVideo.setFrequency(metadata.getFrequency());
            updatedVideo.setContentType(metadata.getContentType());
            updatedVideo.setTimestampType(metadata.getTimestampType());
            updatedVideo.setH264Profile(metadata.getH264Profile());
            updatedVideo.setH264Levels(metadata.getH264Levels());
            updatedVideo.setFtyp(metadata.getFtyp());
            updatedVideo.setSar(metadata.getSar());
            updatedVideo.setVideoFourCC(metadata.getVideoFourCC());
            updatedVideo.setOnlineIdentifiers(metadata.getOnlineIdentifiers());
            // updatedVideo is freshly built, so its subtitle list holds only the metadata's
            // subtitles and does not merge with the old ones.
            updatedVideo.getEmbeddedSubtitles().addAll(metadata.getEmbeddedSubtitles());
            updatedVideo.setReleaseYear(DateUtils.getYear(updatedVideo.getDate()));
            updatedVideo.setDirty(metadata.isDirty());
            DAOFactory.getVideoDAO().update(updatedVideo);

            // The current role ids are captured before new links are added, so they can be
            // compared with the ids returned below.
            List<Long> originalDirectorRoles = DAOFactory.getPersonDAO().getRoleIDsForMediaItem(
                    Person.RoleType.DIRECTOR, mediaItemId);
            List<Long> originalProducerRoles = DAOFactory.getPersonDAO().getRoleIDsForMediaItem(
                    Person.RoleType.PRODUCER, mediaItemId);
            List<Long> originalActorRoles = DAOFactory.getPersonDAO().getRoleIDsForMediaItem(Person.RoleType.ACTOR,
                    mediaItemId);

            List<Long> newDirectorRoles = new ArrayList<>();
            List<Long> newProducerRoles = new ArrayList<>();
            List<Long> newActorRoles = new ArrayList<>();
            // Each addPersonToMedia call returns a role id. These ids are collected per role type
            // and compared with the originals below.
            if (metadata.getDirectors() != null) {
                for (String director : metadata.getDirectors()) {
                    Long newRole = DAOFactory.getPersonDAO().addPersonToMedia(director, Person.RoleType.DIRECTOR,
                            mediaItemId);
                    newDirectorRoles.add(newRole);
                }
            }
            if (metadata.getProducers() != null) {
                for (String producer : metadata.getProducers()) {
                    Long newRole = DAOFactory.getPersonDAO().addPersonToMedia(producer, Person.RoleType.PRODUCER,
                            mediaItemId);
                    newProducerRoles.add(newRole);
                }
            }
            if (metadata.getActors() != null) {
                for (String actor : metadata.getActors()) {
                    Long newRole = DAOFactory.getPersonDAO().addPersonToMedia(actor, Person.RoleType.ACTOR,
                            mediaItemId);
                    newActorRoles.add(newRole);
                }
            }
            // Descriptors are replaced wholesale: all existing rows for the item are deleted, then
            // one row is created per metadata file.
            DAOFactory.getMetadataDescriptorDAO().removeMetadataDescriptorsForMedia(mediaItemId);
            for (MetadataFile metadataFile : metadata.getMetadataFiles()) {
                MetadataDescriptor metadataDescriptor = new MetadataDescriptor(metadataFile.getExtractorType(),
                        mediaItemId, metadataFile.getLastUpdatedDate(), metadataFile.getIdentifier());
                DAOFactory.getMetadataDescriptorDAO().create(metadataDescriptor);
            }

            // The row already references the new genre, cover and series here. For an unchanged
            // series the updated video still counts as an episode, so removeSeries leaves it
            // alone.
            GenreService.removeGenre(video.getGenreId());
            CoverImageService.removeCoverImage(video.getThumbnailId());
            removeSeries(video.getSeriesId());
            // Only original role ids that were not returned again are removed, for example
            // originals [4, 7] and new [7, 9] leave [4].
            originalDirectorRoles.removeAll(newDirectorRoles);
            originalProducerRoles.removeAll(newProducerRoles);
            originalActorRoles.removeAll(newActorRoles);
            DAOFactory.getPersonDAO().removePersonsAndRoles(originalDirectorRoles);
            DAOFactory.getPersonDAO().removePersonsAndRoles(originalProducerRoles);
            DAOFactory.getPersonDAO().removePersonsAndRoles(originalActorRoles);

            // The repository and folder hierarchy are read back from the stored ids because this
            // method has no Repository or hierarchy argument.
            SearchService.makeVideoSearchable(mediaItemId, metadata, updatedVideo,
                    RepositoryService.getRepository(updatedVideo.getRepositoryId()), series,
                    FolderService.getFolderHierarchy(updatedVideo.getFolderId()));
        } else {
            log.warn("Video cannot be updated in the library because no metadata has been provided");
        }
    }

    /**
     * A null id returns null without touching the DAO. A non-null id returns whatever the DAO's
     * read yields.
     */
    public static Video getVideo(Long videoId)
    {
        if (videoId != null) {
            return DAOFactory.getVideoDAO().read(videoId);
        }
        return null;
    }

    /**
     * Follows the same null-id rule as getVideo.
     */
    public static Series getSeries(Long seriesId)
    {
        if (seriesId != null) {
            return DAOFactory.getSeriesDAO().read(seriesId);
        }
        return null;
    }

    /**
     * startingIndex and requestedCount are passed straight through as the paging window. The
     * matching count method below takes the same folder and access group.
     */
    public static List<Video> getListOfVideosForFolder(Long folderId, AccessGroup accessGroup, int startingIndex,
            int requestedCount)
    {
        return DAOFactory.getVideoDAO().retrieveVideosForFolder(folderId, accessGroup, startingIndex, requestedCount);
    }

    public static int getNumberOfVideosForFolder(Long folderId, AccessGroup accessGroup)
    {
        return DAOFactory.getVideoDAO().retrieveVideosForFolderCount(folderId, accessGroup);
    }

    public static List<Video> getListOfVideosForPlaylist(Long playlistId, AccessGroup accessGroup, int startingIndex,
            int requestedCount)
    {
        return DAOFactory.getVideoDAO()
                .retrieveVideosForPlaylist(playlistId, accessGroup, startingIndex, requestedCount);
    }

    public static int getNumberOfVideosForPlaylist(Long playlistId, AccessGroup accessGroup)
    {
        return DAOFactory.getVideoDAO().retrieveVideosForPlaylistCount(playlistId, accessGroup);
    }

    /**
     * The configuration's browse filter flag is read on each call, and the genre count below reads
     * it too, so list and count stay consistent.
     */
    public static List<Video> getListOfVideosForGenre(Long genreId, AccessGroup accessGroup, int startingIndex,
            int requestedCount)
    {
        return DAOFactory.getVideoDAO().retrieveVideosForGenre(genreId, accessGroup, startingIndex, requestedCount,
                Configuration.isBrowseFilterOutSeries());
    }

    public static int getNumberOfVideosForGenre(Long genreId, AccessGroup accessGroup)
    {
        return DAOFactory.getVideoDAO().retrieveVideosForGenreCount(genreId, accessGroup,
                Configuration.isBrowseFilterOutSeries());
    }

    /**
     * The role narrows the results to videos where the person is linked in that capacity, such as
     * director or actor.
     */
    public static List<Video> getListOfVideosForPerson(Long personId, Person.RoleType role, AccessGroup accessGroup,
            int startingIndex, int requestedCount)
    {
        return DAOFactory.getVideoDAO()
                .retrieveVideosForPerson(personId, role, accessGroup, startingIndex, requestedCount);
    }

    public static int getNumberOfVideosForPerson(Long personId, Person.RoleType role, AccessGroup accessGroup)
    {
        return DAOFactory.getVideoDAO().retrieveVideosForPersonCount(personId, role, accessGroup);
    }

    /**
     * Series listing and counting take no access group, unlike the season and episode queries that
     * follow.
     */
    public static List<Series> getListOfSeries(int startingIndex, int requestedCount)
    {
        return DAOFactory.getSeriesDAO().retrieveSeries(startingIndex, requestedCount);
    }

    public static int getNumberOfSeries()
    {
        return DAOFactory.getSeriesDAO().getSeriesCount();
    }

    /**
     * Returns season numbers, not videos. Each number can be passed as the season argument of the
     * episode queries below.
     */
    public static List<Integer> getListOfSeasonsForSeries(Long seriesId, AccessGroup accessGroup, int startingIndex,
            int requestedCount)
    {
        return DAOFactory.getSeriesDAO().retrieveSeasonsForSeries(seriesId, accessGroup, startingIndex, requestedCount);
    }

    public static int getNumberOfSeasonsForSeries(Long seriesId, AccessGroup accessGroup)
    {
        return DAOFactory.getSeriesDAO().getSeasonsForSeriesCount(seriesId, accessGroup);
    }

    public static List<Video> getListOfEpisodesForSeriesSeason(Long seriesId, Integer season, AccessGroup accessGroup,
            int startingIndex, int requestedCount)
    {
        return DAOFactory.getVideoDAO().retrieveVideosForSeriesSeason(seriesId, season, accessGroup, startingIndex,
                requestedCount);
    }

    public static int getNumberOfEpisodesForSeriesSeason(Long seriesId, Integer season, AccessGroup accessGroup)
    {
        return DAOFactory.getVideoDAO().retrieveVideosForSeriesSeasonCount(seriesId, season, accessGroup);
    }

    /**
     * Initials are paged like videos. An initial returned here is the expected input for
     * getListOfVideosForInitial.
     */
    public static List<String> getListOfVideoInitials(AccessGroup accessGroup, int startingIndex, int requestedCount)
    {
        return DAOFactory.getVideoDAO().retrieveVideoInitials(accessGroup, startingIndex, requestedCount,
                Configuration.isBrowseFilterOutSeries());
    }

    public static int getNumberOfVideoInitials(AccessGroup accessGroup)
    {
        return DAOFactory.getVideoDAO().retrieveVideoInitialsCount(accessGroup,
                Configuration.isBrowseFilterOutSeries());
    }

    public static List<Video> getListOfVideosForInitial(String initial, AccessGroup accessGroup, int startingIndex,
            int requestedCount)
    {
        return DAOFactory.getVideoDAO().retrieveVideosForInitial(initial, accessGroup, startingIndex, requestedCount,
                Configuration.isBrowseFilterOutSeries());
    }

    public static int getNumberOfVideosForInitial(String initial, AccessGroup accessGroup)
    {
        return DAOFactory.getVideoDAO().retrieveVideosForInitialCount(initial, accessGroup,
                Configuration.isBrowseFilterOutSeries());
    }

    /**
     * Calls the same DAO query as getListOfMovieVideos with the constant 0 as the first argument.
     * The count method passes the same constant so list and count agree.
     */
    public static List<Video> getListOfAllVideos(AccessGroup userProfile, int startingIndex, int requestedCount)
    {
        return DAOFactory.getVideoDAO().retrieveVideos(0, userProfile, startingIndex, requestedCount);
    }

    public static int getNumberOfAllVideos(AccessGroup userProfile)
    {
        return DAOFactory.getVideoDAO().retrieveVideosCount(0, userProfile);
    }

    /**
     * Passes the constant 2 as the first argument, and the matching count below passes the same
     * value.
     */
    public static List<Video> getListOfMovieVideos(AccessGroup userProfile, int startingIndex, int requestedCount)
    {
        return DAOFactory.getVideoDAO().retrieveVideos(2, userProfile, startingIndex, requestedCount);
    }

    public static int getNumberOfMovieVideos(AccessGroup userProfile)
    {
        return DAOFactory.getVideoDAO().retrieveVideosCount(2, userProfile);
    }

    /**
     * maxRequested is passed separately from the startingIndex and requestedCount paging window.
     */
    public static List<Video> getListOfLastViewedVideos(int maxRequested, AccessGroup accessGroup, int startingIndex,
            int requestedCount)
    {
        return DAOFactory.getVideoDAO().retrieveLastViewedVideos(maxRequested, accessGroup, startingIndex,
                requestedCount);
    }

    public static int getNumberOfLastViewedVideos(int maxRequested, AccessGroup accessGroup)
    {
        return DAOFactory.getVideoDAO().retrieveLastViewedVideosCount(maxRequested, accessGroup);
    }

    public static List<Video> getListOfLastAddedVideos(int maxRequested, AccessGroup accessGroup, int startingIndex,
            int requestedCount)
    {
        return DAOFactory.getVideoDAO().retrieveLastAddedVideos(maxRequested, accessGroup, startingIndex,
                requestedCount);
    }

    public static int getNumberOfLastAddedVideos(int maxRequested, AccessGroup userProfile)
    {
        return DAOFactory.getVideoDAO().retrieveLastAddedVideosCount(maxRequested, userProfile);
    }

    /**
     * A pass-through with no null check on seriesId, returning the DAO's map unchanged.
     */
    public static Map<Long, Integer> getLastViewedEpisode(Long seriesId)
    {
        return DAOFactory.getVideoDAO().retrieveLastViewedEpisode(seriesId);
    }

    /**
     * The list of release years applies the series browse filter, but the per-year video queries
     * below do not pass it.
     */
    public static List<Integer> getListOfVideosReleaseYears(AccessGroup accessGroup, int startIndex, int count)
    {
        return DAOFactory.getVideoDAO().retrieveVideoReleaseYears(accessGroup, startIndex, count,
                Configuration.isBrowseFilterOutSeries());
    }

    public static int getNumberOfVideosReleaseYears(AccessGroup accessGroup)
    {
        return DAOFactory.getVideoDAO().retrieveVideoReleaseYearsCount(accessGroup,
                Configuration.isBrowseFilterOutSeries());
    }

    public static List<Video> getListOfVideosForReleaseYear(int releaseYear, AccessGroup accessGroup, int startIndex,
            int count)
    {
        return DAOFactory.getVideoDAO().retrieveMoviesForReleaseYear(releaseYear, accessGroup, startIndex, count);
    }

    public static int getNumberOfVideosForReleaseYear(int releaseYear, AccessGroup accessGroup)
    {
        return DAOFactory.getVideoDAO().retrieveMoviesForReleaseYearCount(releaseYear, accessGroup);
    }

    /**
     * Ratings and the videos per rating go to the DAO's movie rating queries and take no browse
     * filter flag.
     */
    public static List<MPAARating> getListOfRatings(AccessGroup accessGroup, int startIndex, int count)
    {
        return DAOFactory.getVideoDAO().retrieveMovieRatings(accessGroup, startIndex, count);
    }

    public static int getNumberOfRatings(AccessGroup accessGroup)
    {
        return DAOFactory.getVideoDAO().retrieveMovieRatingsCount(accessGroup);
    }

    public static List<Video> getListOfVideosForRating(MPAARating rating, AccessGroup accessGroup, int startIndex,
            int count)
    {
        return DAOFactory.getVideoDAO().retrieveMoviesForRating(rating, accessGroup, startIndex, count);
    }

    public static int getNumberOfVideosForRating(MPAARating rating, AccessGroup accessGroup)
    {
        return DAOFactory.getVideoDAO().retrieveMoviesForRatingCount(rating, accessGroup);
    }

    /**
     * A null or empty name returns null. A name already in the database returns that series and
     * creates no new one, for example a second episode of a known series reuses its id.
     */
    public static Series findOrCreateSeries(String seriesName, ImageDescriptor thumbnail)
    {
        if (ObjectValidator.isNotEmpty(seriesName)) {
            Series series = DAOFactory.getSeriesDAO().findSeriesByName(seriesName);
            if (series == null) {
                log.debug(String.format("Series %s not found, creating a new one", seriesName));
                // The new series gets whatever id createCoverImage returns for the supplied
                // thumbnail, possibly null.
                Long seriesThumbnailId = CoverImageService.createCoverImage(thumbnail, null);
                series = new Series(seriesName, null, seriesThumbnailId);
                Long id = DAOFactory.getSeriesDAO().create(series);
                series.setId(id);
            } else {
                log.debug(String.format("Series %s found", seriesName));
                // An existing series gets a thumbnail only if it has none yet and one can be
                // created now. Otherwise the series row is not updated.
                if (series.getThumbnailId() == null) {
                    Long seriesThumbnailId = CoverImageService.createCoverImage(thumbnail, null);
                    if (seriesThumbnailId != null) {
                        series.setThumbnailId(seriesThumbnailId);
                        log.debug("Adding a new series thumbnail");
                        DAOFactory.getSeriesDAO().update(series);
                    }
                }
            }
            return series;
        }
        return null;
    }

    /**
     * Does nothing for a null id, or while the DAO still counts any episode for the series.
     */
    private static void removeSeries(Long seriesId)
    {
        if (seriesId != null) {
            int numberOfEpisodes = DAOFactory.getSeriesDAO().getNumberOfEpisodes(seriesId);
            if (numberOfEpisodes == 0) {
                // The series is read before deletion so its thumbnail id is still available for
                // deleting the cover image.
                Series series = DAOFactory.getSeriesDAO().read(seriesId);
                DAOFactory.getSeriesDAO().delete(seriesId);
                if ((series != null) && (series.getThumbnailId() != null)) {
                    DAOFactory.getCoverImageDAO().delete(series.getThumbnailId());
                }
                // The series is also taken out of the local search index so browse results no
                // longer show it.
                SearchManager.getInstance().localIndexer()
                        .metadataRemoved(SearchIndexer.SearchCategory.SERIES, seriesId);
            }
        }
    }
}
