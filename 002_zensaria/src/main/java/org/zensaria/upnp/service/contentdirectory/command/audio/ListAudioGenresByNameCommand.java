/*
 * Lists audio genres as browsable containers, using GenreService for the data and the inherited
 * entity-container command for the rest. retrieveEntityList pages the genres with startIndex and
 * count, retrieveItemCount gives the total of audio genres, retrieveSingleEntity looks one genre
 * up by id, and getContainerTitle turns a genre into its displayed title.
 */
package org.zensaria.upnp.service.contentdirectory.command.audio;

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

/**
 * Command that retrieves the audio genres available.
 *
 */
public class ListAudioGenresByNameCommand extends AbstractEntityContainerCommand<Genre> {

    public ListAudioGenresByNameCommand(String objectId, ObjectType objectType, SearchCriteria searchCriteria,
            ObjectClassType containerClassType, ObjectClassType itemClassType, Profile rendererProfile,
            AccessGroup accessGroup, String idPrefix, int startIndex, int count, boolean disablePresentationSettings) {
        super(objectId, objectType, searchCriteria, containerClassType, itemClassType, rendererProfile, accessGroup, MediaFileType.AUDIO,
                idPrefix, startIndex, count, disablePresentationSettings);
    }

    @Override
    protected Set<ObjectClassType> getSupportedClasses() {
        // The three object classes this command accepts; a fresh set is built on each call.
        return new HashSet<>(Arrays.asList(ObjectClassType.CONTAINER, ObjectClassType.GENRE, ObjectClassType.MUSIC_GENRE));
    }

    @Override
    protected List<Genre> retrieveEntityList() {
        // Audio genres only; the count below filters by the same type, and neither call takes
        // accessGroup.
        List<Genre> genres = GenreService.getListOfGenres(MediaFileType.AUDIO, startIndex, count);
        return genres;
    }

    @Override
    protected Genre retrieveSingleEntity(Long entityId) {
        // Looked up by id alone, with no media type check.
        Genre genre = GenreService.getGenre(entityId);
        return genre;
    }

    @Override
    public int retrieveItemCount() {
        return GenreService.getNumberOfGenres(MediaFileType.AUDIO);
    }

    @Override
    protected String getContainerTitle(Genre genre) {
        // The container title is the genre name as stored.
        return genre.getName();
    }

}
