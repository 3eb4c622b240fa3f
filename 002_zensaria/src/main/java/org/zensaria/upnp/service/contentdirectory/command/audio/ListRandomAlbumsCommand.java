/*
 * Serves a random selection of albums, bounded by the configured dynamic-category size, through
 * the inherited album-retrieval command. The list call pages into that selection with startIndex
 * and count, and the count call reports its size from the same configured limit.
 */
package org.zensaria.upnp.service.contentdirectory.command.audio;

import java.util.List;

import org.zensaria.config.Configuration;
import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.MusicAlbum;
import org.zensaria.library.local.service.AudioService;
import org.zensaria.profile.Profile;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.upnp.service.contentdirectory.SearchCriteria;
import org.zensaria.upnp.service.contentdirectory.classes.ObjectClassType;

/**
 * Command that retrieves a random selection of albums.
 */
public class ListRandomAlbumsCommand extends AbstractAlbumsRetrievalCommand {

    public ListRandomAlbumsCommand(String contextIdentifier, ObjectType objectType, SearchCriteria searchCriteria,
            ObjectClassType containerClassType, ObjectClassType itemClassType, Profile rendererProfile,
            AccessGroup accessGroup, String idPrefix, int startIndex, int count, boolean disablePresentationSettings) {
        super(contextIdentifier, objectType, searchCriteria, containerClassType, itemClassType, rendererProfile, accessGroup, idPrefix,
                startIndex, count, disablePresentationSettings);
    }

    @Override
    protected List<MusicAlbum> retrieveEntityList() {
        // Neither this call nor the count below passes accessGroup; both pass the configured limit
        // as their first argument.
        List<MusicAlbum> albums = AudioService
                .getListOfRandomAlbums(Configuration.getNumberOfFilesForDynamicCategories(), startIndex, count);
        return albums;
    }

    /**
     * Don't return more than what is in the configuration
     *
     * @return how many albums exist
     */
    @Override
    public int retrieveItemCount() {
        // Reads the limit from Configuration independently of the list call, so both must keep
        // using the same setting for the total to match the pages.
        return AudioService.getNumberOfRandomAlbums(Configuration.getNumberOfFilesForDynamicCategories());
    }

}
