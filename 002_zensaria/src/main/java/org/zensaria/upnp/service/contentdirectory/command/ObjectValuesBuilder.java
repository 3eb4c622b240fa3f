/*
 * Fills maps from ClassProperties to values, one entry point for containers and one for media
 * items, with no state kept between calls. Containers get id, title, parent, a child count
 * obtained through the definition, and an optional thumbnail. Items get common fields plus
 * track-specific or video-specific ones, read from the audio, genre and person services. When a
 * lookup finds nothing, many keys are still written with a null value, while a few keys are
 * written only under a condition.
 */
package org.zensaria.upnp.service.contentdirectory.command;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.Genre;
import org.zensaria.library.entities.MediaItem;
import org.zensaria.library.entities.MusicAlbum;
import org.zensaria.library.entities.MusicTrack;
import org.zensaria.library.entities.Person;
import org.zensaria.library.entities.Video;
import org.zensaria.library.local.service.AudioService;
import org.zensaria.library.local.service.GenreService;
import org.zensaria.library.local.service.PersonService;
import org.zensaria.profile.Profile;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.upnp.service.contentdirectory.SearchCriteria;
import org.zensaria.upnp.service.contentdirectory.classes.ClassProperties;
import org.zensaria.upnp.service.contentdirectory.classes.Resource;
import org.zensaria.upnp.service.contentdirectory.definition.Definition;

/**
 * Collects the class property values of directory objects for DirectoryObjectBuilder.
 */
public class ObjectValuesBuilder {

    /**
     * The child count is the number of objects the container lists for the object type, so the
     * container's id must resolve in the definition.
     */
    public static Map<ClassProperties, Object> instantiateValuesForContainer(String title, String objectId, String parentId,
            ObjectType objectType, SearchCriteria searchCriteria, AccessGroup accessGroup, Long thumbnailId,
            boolean disablePresentationSettings) {
        Map<ClassProperties, Object> values = new HashMap<ClassProperties, Object>();
        values.put(ClassProperties.ID, objectId);
        values.put(ClassProperties.TITLE, title);
        values.put(ClassProperties.PARENT_ID, parentId);
        // This is one count call through the definition for each container built, so a page of N
        // containers makes N such calls.
        values.put(ClassProperties.CHILD_COUNT, Integer.valueOf(Definition.instance().getContainer(objectId).retrieveContainerItemsCount(
                objectId, objectType, searchCriteria, accessGroup, disablePresentationSettings)));
        // Without a thumbnail id the ICON and ALBUM_ART_URI keys are left out entirely, unlike the
        // item path below.
        if (thumbnailId != null) {
            Resource thumbnail = ResourceValuesBuilder.generateThumbnailResource(thumbnailId);
            // The same Resource instance is stored under both keys.
            values.put(ClassProperties.ICON, thumbnail);
            values.put(ClassProperties.ALBUM_ART_URI, thumbnail);
        }
        return values;
    }

    /**
     * Genre, album and persons are read only for local media, which alone have them in the
     * library.
     */
    public static Map<ClassProperties, Object> instantiateValuesForItem(MediaItem item, String title, String objectId, String parentId,
            Profile rendererProfile) {
        Map<ClassProperties, Object> values = new HashMap<ClassProperties, Object>();
        values.put(ClassProperties.ID, objectId);
        values.put(ClassProperties.TITLE, title);
        values.put(ClassProperties.PARENT_ID, parentId);
        values.put(ClassProperties.DESCRIPTION, item.getDescription());
        values.put(ClassProperties.DATE, item.getDate());
        values.put(ClassProperties.LIVE, Boolean.valueOf(item.isLive()));
        // This is null when the item has no thumbnail id, so both keys are then present with a
        // null value.
        Resource thumbnail = ResourceValuesBuilder.generateThumbnailResource(item, rendererProfile);
        values.put(ClassProperties.ICON, thumbnail);
        values.put(ClassProperties.ALBUM_ART_URI, thumbnail);
        // A track is checked before a video; any other item type gets only the common values
        // above.
        if (item instanceof MusicTrack) {
            MusicTrack track = (MusicTrack) item;
            values.put(ClassProperties.GENRE, getGenreName(track.getGenreId()));
            values.put(ClassProperties.ORIGINAL_TRACK_NUMBER, track.getTrackNumber());
            // The ALBUM key is written only when the track has an album id; if the album lookup
            // fails, the key holds null.
            if (track.getAlbumId() != null) {
                MusicAlbum album = AudioService.getMusicAlbum(track.getAlbumId());
                values.put(ClassProperties.ALBUM, album != null ? album.getTitle() : null);
            }
            if (item.isLocalMedia()) {
                values.put(ClassProperties.ARTIST, getPersonNames(item, Person.RoleType.ARTIST));
            }
        } else if (item instanceof Video) {
            Video video = (Video) item;
            values.put(ClassProperties.GENRE, getGenreName(video.getGenreId()));
            // The rating is stored as its toString form, or as null when there is no rating.
            values.put(ClassProperties.RATING, video.getRating() != null ? video.getRating().toString() : null);
            values.put(ClassProperties.SUBTITLES_URL, ResourceValuesBuilder.generateSubtitlesResource(video, rendererProfile));
            // A bookmark of 120 becomes "BM=120"; without a bookmark the key holds null.
            values.put(ClassProperties.DCM_INFO, video.getBookmark() != null ? "BM=" + video.getBookmark() : null);
            values.put(ClassProperties.CONTENT_TYPE, video.getContentType());
            values.put(ClassProperties.ONLINE_DB_IDENTIFIERS, video.getOnlineIdentifiers());
            if (item.isLocalMedia()) {
                values.put(ClassProperties.ACTOR, getPersonNames(item, Person.RoleType.ACTOR));
                values.put(ClassProperties.DIRECTOR, getPersonNames(item, Person.RoleType.DIRECTOR));
                values.put(ClassProperties.PRODUCER, getPersonNames(item, Person.RoleType.PRODUCER));
            }
        }
        return values;
    }

    /**
     * Returns null both for a missing id and for an id with no matching genre.
     */
    private static String getGenreName(Long genreId) {
        if (genreId != null) {
            Genre genre = GenreService.getGenre(genreId);
            return genre != null ? genre.getName() : null;
        }
        return null;
    }

    /**
     * Null when the item has no person in the role, so that no element is written.
     */
    private static String[] getPersonNames(MediaItem item, Person.RoleType role) {
        // Names are copied in the order the service returns them; two actors give an array of two
        // names.
        List<Person> persons = PersonService.getListOfPersonsForMediaItem(item.getId(), role);
        if (persons.isEmpty()) {
            return null;
        }
        String[] names = new String[persons.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = persons.get(i).getName();
        }
        return names;
    }
}
