/*
 * Keeps the video library's database records in step with extracted video metadata and serves
 * paged queries over them. Adding, updating and removing a video each coordinate several stores
 * through DAOFactory: the folder, genre, series and cover image rows that the video row points to,
 * the person roles linked by the media item id, and the metadata descriptor rows. Shared rows are
 * found or created before the video row is written, and cleaned up only after the video row no
 * longer references them, so the order of steps in each method matters. The remaining static
 * methods pass paging arguments straight to the video and series DAOs, and each list query has a
 * matching count query.
 */
package org.zensaria.library.service;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.zensaria.db.dao.DAOFactory;
import org.zensaria.library.entities.MetadataDescriptor;
import org.zensaria.library.entities.Person;
import org.zensaria.library.entities.Repository;
import org.zensaria.library.entities.Series;
import org.zensaria.library.entities.Video;
import org.zensaria.library.metadata.VideoMetadata;
import org.zensaria.library.metadata.extractor.MetadataFile;
import org.zensaria.util.ObjectValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stateless holder of static methods; the logger is its only field, so callers use the class
 * without creating instances.
 */
public class VideoService implements Service {
    private static final Logger log = LoggerFactory.getLogger(VideoService.class);

    /**
     * Builds a Video from the metadata and stores it, then attaches people and metadata
     * descriptors using the id the video DAO returns. A null metadata is only logged, and nothing
     * is written.
     */
    public static void addVideoToLibrary(VideoMetadata metadata, Repository repository) {
        if (metadata != null) {
            log.debug(String.format("Adding video into database: %s", new Object[] { metadata.getTitle() }));
            // The folder, genre, series and cover image ids are resolved first because the Video
            // row stores them. findOrCreateSeries returns null for an empty series name, which
            // leaves the video without a series.
            Long folderId = FolderService.createOrReadFolder(repository, metadata.getFilePath());
            Long genreId = GenreService.findOrCreateGenre(metadata.getGenre());
            Long seriesId = findOrCreateSeries(metadata.getSeriesName());
            Long coverImageId = CoverImageService.createCoverImage(metadata.getCoverImage());

            // Only the last path element is stored as the file name; for example, a path ending in
            // /shows/s01/e01.mkv gives e01.mkv, while the folder id carries the directory.
            Video video = new Video(metadata.getTitle(), metadata.getContainer(), new File(metadata.getFilePath()).getName(), metadata.getFileSize(), folderId, metadata.getDate());

            video.setDuration(metadata.getDuration());
            video.setGenreId(genreId);
            video.setThumbnailId(coverImageId);
            video.setDescription(metadata.getDescription());
            video.setBitrate(metadata.getBitrate());
            video.setAudioBitrate(metadata.getAudioBitrate());
            video.setWidth(metadata.getWidth());
            video.setHeight(metadata.getHeight());
            video.setRating(metadata.getRating());
            video.setEpisodeNumber(metadata.getEpisodeNumber());
            video.setSeasonNumber(metadata.getSeasonNumber());
            video.setSeriesId(seriesId);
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
            video.setH264Level(metadata.getH264Level());

            // Every later step needs the generated id, so people and descriptors can only be
            // linked after this insert.
            Long mediaItemId = DAOFactory.getVideoDAO().create(video);

            // Each role list may be null and is then skipped; a name is added once for each time
            // it appears in the list.
            if (metadata.getDirectors() != null) {
                for (String director : metadata.getDirectors()) {
                    DAOFactory.getPersonDAO().addPersonToMedia(director, Person.RoleType.DIRECTOR, mediaItemId);
                }
            }
            if (metadata.getProducers() != null) {
                for (String producer : metadata.getProducers()) {
                    DAOFactory.getPersonDAO().addPersonToMedia(producer, Person.RoleType.PRODUCER, mediaItemId);
                }
            }
            if (metadata.getActors() != null) {
                for (String actor : metadata.getActors()) {
                    DAOFactory.getPersonDAO().addPersonToMedia(actor, Person.RoleType.ACTOR, mediaItemId);
                }
            }
            // One descriptor is created per metadata file. It records the extractor type, last
            // update date and identifier, which ties that source back to this media item.
            for (MetadataFile metadataFile : metadata.getMetadataFiles()) {
                MetadataDescriptor metadataDescriptor = new MetadataDescriptor(metadataFile.getExtractorType(), mediaItemId, metadataFile.getLastUpdatedDate(), metadataFile.getIdentifier());

                DAOFactory.getMetadataDescriptorDAO().create(metadataDescriptor);
            }
        } else {
            log.warn("Video cannot be added to the library because no metadata has been provided");
        }
    }

    /**
     * Deletes dependent rows before the video row and shared rows after it. A null id or an
     * unknown video only logs a warning.
     */
    public static void removeVideoFromLibrary(Long mediaItemId) {
        Video video = getVideo(mediaItemId);
        if (video != null) {
            log.debug(String.format("Removing video from database: %s", new Object[] { video.getTitle() }));
            // Role links and descriptors reference the media item id, so they are removed before
            // the video row they point at.
            DAOFactory.getPersonDAO().removeAllPersonsFromMedia(mediaItemId);
            DAOFactory.getMetadataDescriptorDAO().removeMetadataDescriptorsForMedia(mediaItemId);
            DAOFactory.getVideoDAO().delete(video.getId());
            CoverImageService.removeCoverImage(video.getThumbnailId());
            // These run after the video delete. For example, removeSeries then counts the
            // remaining episodes without this one and deletes the series only when that count
            // reaches 0.
            removeSeries(video.getSeriesId());
            FolderService.removeFolderAndItsParents(video.getFolderId());
            GenreService.removeGenre(video.getGenreId());
        } else {
            log.warn("Video cannot be removed from the library because it cannot be found");
        }
    }

    /**
     * Rewrites the stored video from fresh metadata while keeping its id, file name and folder. It
     * then reconciles people and descriptors and releases the previously referenced genre, cover
     * and series. A null metadata is only logged.
     */
    public static void updateVideoInLibrary(VideoMetadata metadata, Long mediaItemId) {
        if (metadata != null) {
            log.debug(String.format("Updating video in database: %s", new Object[] { metadata.getTitle() }));

            // The existing record supplies the id, file name and folder id, and also the old
            // genre, cover and series ids that are cleaned up at the end.
            Video video = getVideo(mediaItemId);

            // New shared ids are resolved before the update so the old ones can be released
            // afterwards; when the series name is unchanged, findOrCreateSeries returns the same
            // id.
            Long genreId = GenreService.findOrCreateGenre(metadata.getGenre());
            Long seriesId = findOrCreateSeries(metadata.getSeriesName());
            Long coverImageId = CoverImageService.createCoverImage(metadata.getCoverImage());

            Video updatedVideo = new Video(metadata.getTitle(), metadata.getContainer(), video.getFileName(), metadata.getFileSize(), video.getFolderId(), metadata.getDate());

            updatedVideo.setId(video.getId());
            updatedVideo.setDuration(metadata.getDuration());
            updatedVideo.setGenreId(genreId);
            updatedVideo.setThumbnailId(coverImageId);
            updatedVideo.setDescription(metadata.getDescription());
            updatedVideo.setBitrate(metadata.getBitrate());
            updatedVideo.setAudioBitrate(metadata.getAudioBitrate());
            updatedVideo.setWidth(metadata.getWidth());
            updatedVideo.setHeight(metadata.getHeight());
            updatedVideo.setRating(metadata.getRating());
            updatedVideo.setEpisodeNumber(metadata.getEpisodeNumber());
            updatedVideo.setSeasonNumber(metadata.getSeasonNumber());
            updatedVideo.setSeriesId(seriesId);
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
            updatedVideo.setH264Level(metadata.getH264Level());
            // The record is marked not dirty because it now matches the metadata just read.
            updatedVideo.setDirty(false);

            DAOFactory.getVideoDAO().update(updatedVideo);

            // The role ids that exist before the update are captured so that any not returned
            // again below can be removed.
            List<Long> originalDirectorRoles = DAOFactory.getPersonDAO().getRoleIDsForMediaItem(Person.RoleType.DIRECTOR, mediaItemId);
            List<Long> originalProducerRoles = DAOFactory.getPersonDAO().getRoleIDsForMediaItem(Person.RoleType.PRODUCER, mediaItemId);
            List<Long> originalActorRoles = DAOFactory.getPersonDAO().getRoleIDsForMediaItem(Person.RoleType.ACTOR, mediaItemId);

            List<Long> newDirectorRoles = new ArrayList<>();
            List<Long> newProducerRoles = new ArrayList<>();
            List<Long> newActorRoles = new ArrayList<>();

            // Every person in the new metadata is added again and the returned role id collected.
            // Reconciliation relies on these ids matching the original ones for people who stay.
            Long newRole;
            if (metadata.getDirectors() != null) {
                for (String director : metadata.getDirectors()) {
                    newRole = DAOFactory.getPersonDAO().addPersonToMedia(director, Person.RoleType.DIRECTOR, mediaItemId);
                    newDirectorRoles.add(newRole);
                }
            }
            if (metadata.getProducers() != null) {
                for (String producer : metadata.getProducers()) {
                    newRole = DAOFactory.getPersonDAO().addPersonToMedia(producer, Person.RoleType.PRODUCER, mediaItemId);
                    newProducerRoles.add(newRole);
                }
            }
            if (metadata.getActors() != null) {
                for (String actor : metadata.getActors()) {
                    newRole = DAOFactory.getPersonDAO().addPersonToMedia(actor, Person.RoleType.ACTOR, mediaItemId);
                    newActorRoles.add(newRole);
                }
            }

            // Descriptors are replaced as a whole rather than compared, so a metadata file that is
            // no longer present leaves no row behind.
            DAOFactory.getMetadataDescriptorDAO().removeMetadataDescriptorsForMedia(mediaItemId);
            for (MetadataFile metadataFile : metadata.getMetadataFiles()) {
                MetadataDescriptor metadataDescriptor = new MetadataDescriptor(metadataFile.getExtractorType(), mediaItemId, metadataFile.getLastUpdatedDate(), metadataFile.getIdentifier());

                DAOFactory.getMetadataDescriptorDAO().create(metadataDescriptor);
            }

            // The old genre, cover and series are released only after the video points at the new
            // ones. With an unchanged series, its episode count still includes this video, so
            // removeSeries keeps it; with a changed series, the old one is deleted once it has 0
            // episodes.
            GenreService.removeGenre(video.getGenreId());
            CoverImageService.removeCoverImage(video.getThumbnailId());
            removeSeries(video.getSeriesId());

            // drop roles that are no longer present in the new metadata
            originalDirectorRoles.removeAll(newDirectorRoles);
            // After removeAll, each list holds only the ids missing from the new list; for
            // example, originals [4, 7] and new [7, 9] leave [4] to remove.
            originalProducerRoles.removeAll(newProducerRoles);
            originalActorRoles.removeAll(newActorRoles);
            DAOFactory.getPersonDAO().removePersonsAndRoles(originalDirectorRoles);
            DAOFactory.getPersonDAO().removePersonsAndRoles(originalProducerRoles);
            DAOFactory.getPersonDAO().removePersonsAndRoles(originalActorRoles);
        } else {
            log.warn("Video cannot be updated in the library because no metadata has been provided");
        }
    }

    /**
     * Returns null for a null id without querying; otherwise returns whatever the DAO read gives.
     */
    public static Video getVideo(Long videoId) {
        if (videoId != null) {
            return DAOFactory.getVideoDAO().read(videoId);
        }
        return null;
    }

    /**
     * Uses the same null guard as getVideo, applied to series rows.
     */
    public static Series getSeries(Long seriesId) {
        if (seriesId != null) {
            return DAOFactory.getSeriesDAO().read(seriesId);
        }
        return null;
    }

    /**
     * The paged list and count methods pass their arguments unchanged to the DAO. startingIndex
     * and requestedCount select a window, and the matching count method gives the total used for
     * paging.
     */
    public static List<Video> getListOfVideosForFolder(Long folderId, int startingIndex, int requestedCount) {
        return DAOFactory.getVideoDAO().retrieveVideosForFolder(folderId, startingIndex, requestedCount);
    }

    public static int getNumberOfVideosForFolder(Long folderId) {
        return DAOFactory.getVideoDAO().retrieveVideosForFolderCount(folderId);
    }

    public static List<Video> getListOfVideosForGenre(Long genreId, int startingIndex, int requestedCount) {
        return DAOFactory.getVideoDAO().retrieveVideosForGenre(genreId, startingIndex, requestedCount);
    }

    public static int getNumberOfVideosForGenre(Long genreId) {
        return DAOFactory.getVideoDAO().retrieveVideosForGenreCount(genreId);
    }

    /**
     * The role limits the match to videos where the person holds that role, so list and count must
     * pass the same role to agree.
     */
    public static List<Video> getListOfVideosForPerson(Long personId, Person.RoleType role, int startingIndex, int requestedCount) {
        return DAOFactory.getVideoDAO().retrieveVideosForPerson(personId, role, startingIndex, requestedCount);
    }

    public static int getNumberOfVideosForPerson(Long personId, Person.RoleType role) {
        return DAOFactory.getVideoDAO().retrieveVideosForPersonCount(personId, role);
    }

    public static List<Series> getListOfSeries(int startingIndex, int requestedCount) {
        return DAOFactory.getSeriesDAO().retrieveSeries(startingIndex, requestedCount);
    }

    public static int getNumberOfSeries() {
        return DAOFactory.getSeriesDAO().getSeriesCount();
    }

    /**
     * Seasons come back as season numbers, the same type getListOfEpisodesForSeriesSeason takes as
     * its season argument.
     */
    public static List<Integer> getListOfSeasonsForSeries(Long seriesId, int startingIndex, int requestedCount) {
        return DAOFactory.getSeriesDAO().retrieveSeasonsForSeries(seriesId, startingIndex, requestedCount);
    }

    public static int getNumberOfSeasonsForSeries(Long seriesId) {
        return DAOFactory.getSeriesDAO().getSeasonsForSeriesCount(seriesId);
    }

    public static List<Video> getListOfEpisodesForSeriesSeason(Long seriesId, Integer season, int startingIndex, int requestedCount) {
        return DAOFactory.getVideoDAO().retrieveVideosForSeriesSeason(seriesId, season, startingIndex, requestedCount);
    }

    public static int getNumberOfEpisodesForSeriesSeason(Long seriesId, Integer season) {
        return DAOFactory.getVideoDAO().retrieveVideosForSeriesSeasonCount(seriesId, season);
    }

    /**
     * Each returned initial is a String of the kind getListOfVideosForInitial and its count method
     * accept.
     */
    public static List<String> getListOfVideoInitials(int startingIndex, int requestedCount) {
        return DAOFactory.getVideoDAO().retrieveVideoInitials(startingIndex, requestedCount);
    }

    public static int getNumberOfVideoInitials() {
        return DAOFactory.getVideoDAO().retrieveVideoInitialsCount();
    }

    public static List<Video> getListOfVideosForInitial(String initial, int startingIndex, int requestedCount) {
        return DAOFactory.getVideoDAO().retrieveVideosForInitial(initial, startingIndex, requestedCount);
    }

    public static int getNumberOfVideosForInitial(String initial) {
        return DAOFactory.getVideoDAO().retrieveVideosForInitialCount(initial);
    }

    /**
     * The first DAO argument selects the set of videos. The list and count methods for all videos
     * both pass 0, so their totals agree.
     */
    public static List<Video> getListOfAllVideos(int startingIndex, int requestedCount) {
        return DAOFactory.getVideoDAO().retrieveVideos(0, startingIndex, requestedCount);
    }

    public static int getNumberOfAllVideos() {
        return DAOFactory.getVideoDAO().retrieveVideosCount(0);
    }

    /**
     * Makes the same DAO calls as the all-videos pair, but with 2 as the first argument in both
     * list and count.
     */
    public static List<Video> getListOfMovieVideos(int startingIndex, int requestedCount) {
        return DAOFactory.getVideoDAO().retrieveVideos(2, startingIndex, requestedCount);
    }

    public static int getNumberOfMovieVideos() {
        return DAOFactory.getVideoDAO().retrieveVideosCount(2);
    }

    /**
     * maxRequested is passed along with the paging window. The list and count calls need the same
     * value so that page totals match.
     */
    public static List<Video> getListOfLastViewedVideos(int maxRequested, int startingIndex, int requestedCount) {
        return DAOFactory.getVideoDAO().retrieveLastViewedVideos(maxRequested, startingIndex, requestedCount);
    }

    public static int getNumberOfLastViewedVideos(int maxRequested) {
        return DAOFactory.getVideoDAO().retrieveLastViewedVideosCount(maxRequested);
    }

    public static List<Video> getListOfLastAddedVideos(int maxRequested, int startingIndex, int requestedCount) {
        return DAOFactory.getVideoDAO().retrieveLastAddedVideos(maxRequested, startingIndex, requestedCount);
    }

    public static int getNumberOfLastAddedVideos(int maxRequested) {
        return DAOFactory.getVideoDAO().retrieveLastAddedVideosCount(maxRequested);
    }

    public static Map<Long, Integer> getLastViewedEpisode(Long seriesId) {
        return DAOFactory.getVideoDAO().retrieveLastViewedEpisode(seriesId);
    }

    /**
     * Looks up a series by exact name through the DAO and, when none exists, creates one with a
     * null second constructor argument; it returns the new or existing id. A name that
     * ObjectValidator.isNotEmpty rejects returns null without touching the database.
     */
    public static Long findOrCreateSeries(String seriesName) {
        if (ObjectValidator.isNotEmpty(seriesName)) {
            Series series = DAOFactory.getSeriesDAO().findSeriesByName(seriesName);
            if (series == null) {
                log.debug(String.format("Series %s not found, creating a new one", new Object[] { seriesName }));
                series = new Series(seriesName, null);
                return DAOFactory.getSeriesDAO().create(series);
            }
            log.debug(String.format("Series %s found", new Object[] { seriesName }));
            return series.getId();
        }

        return null;
    }

    /**
     * Deletes a series only when no episodes reference it, and does nothing for a null id. Callers
     * must delete or repoint the video first; otherwise the count still includes it and the series
     * survives.
     */
    private static void removeSeries(Long seriesId) {
        if (seriesId != null) {
            int numberOfEpisodes = DAOFactory.getSeriesDAO().getNumberOfEpisodes(seriesId);
            if (numberOfEpisodes == 0)
                DAOFactory.getSeriesDAO().delete(seriesId);
        }
    }
}
