/*
 * Lists last-viewed albums for the access group, capped at a configured number, as pages served by
 * the inherited album-retrieval command. Both the list and the count read the same Configuration
 * limit and the same access group, so the reported total and the pages stay within one bounded
 * set.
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
 * Command that retrieves the albums that have been recently viewed.
 */
public class ListLastViewedAlbumsCommand extends AbstractAlbumsRetrievalCommand {

    public ListLastViewedAlbumsCommand(String contextIdentifier, ObjectType objectType, SearchCriteria searchCriteria,
            ObjectClassType containerClassType, ObjectClassType itemClassType, Profile rendererProfile,
            AccessGroup accessGroup, String idPrefix, int startIndex, int count, boolean disablePresentationSettings) {
        super(contextIdentifier, objectType, searchCriteria, containerClassType, itemClassType, rendererProfile, accessGroup, idPrefix,
                startIndex, count, disablePresentationSettings);
    }

    @Override
    protected List<MusicAlbum> retrieveEntityList() {
        // The limit is fetched from Configuration on each call rather than stored in a field, and
        // the count call below fetches it separately; it is passed before accessGroup and the
        // paging values.
        List<MusicAlbum> albums = AudioService.getListOfLastViewedAlbums(Configuration.getNumberOfFilesForDynamicCategories(),
                accessGroup, startIndex, count);
        return albums;
    }

    /**
     * Don't return more than what is in the configuration
     *
     * @return how many albums exist
     */
    @Override
    public int retrieveItemCount() {
        // Uses the same limit and access group as the list call so the total matches the pages.
        return AudioService.getNumberOfLastViewedAlbums(Configuration.getNumberOfFilesForDynamicCategories(), accessGroup);
    }

}
