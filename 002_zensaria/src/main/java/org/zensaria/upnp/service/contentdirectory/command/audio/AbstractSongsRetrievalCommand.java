/*
 * Base for commands that list songs as items. It fixes the media type to AUDIO, accepts audio
 * items and music tracks as classes, and looks a single song up by its id. Subclasses decide which
 * songs are listed and counted.
 */
package org.zensaria.upnp.service.contentdirectory.command.audio;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.MusicTrack;
import org.zensaria.library.local.service.AudioService;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.profile.Profile;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.upnp.service.contentdirectory.SearchCriteria;
import org.zensaria.upnp.service.contentdirectory.classes.ObjectClassType;
import org.zensaria.upnp.service.contentdirectory.command.AbstractEntityItemCommand;

/**
 * Base for song listings. It fixes the media type to AUDIO and supplies class support and the
 * single lookup.
 */
public abstract class AbstractSongsRetrievalCommand extends AbstractEntityItemCommand<MusicTrack> {

    public AbstractSongsRetrievalCommand(String objectId, ObjectType objectType, SearchCriteria searchCriteria,
            ObjectClassType containerClassType, ObjectClassType itemClassType, Profile rendererProfile,
            AccessGroup accessGroup, String idPrefix, int startIndex, int count, boolean disablePresentationSettings) {
        // Subclass constructors take no file type, because AUDIO is always passed here.
        super(objectId, objectType, searchCriteria, containerClassType, itemClassType, rendererProfile, accessGroup, MediaFileType.AUDIO,
                idPrefix, startIndex, count, disablePresentationSettings);
    }

    @Override
    protected Set<ObjectClassType> getSupportedClasses() {
        // Only audio item and music track classes are supported; a new set is built on each call.
        return new HashSet<>(Arrays.asList(ObjectClassType.AUDIO_ITEM, ObjectClassType.MUSIC_TRACK));
    }

    @Override
    protected MusicTrack retrieveSingleEntity(Long entityId) {
        // The entity id is the song id in the audio service.
        return AudioService.getSong(entityId);
    }

}
