package org.zensaria.library.search;

import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.upnp.service.contentdirectory.command.audio.ListArtistsCommand;

/**
 * Indexes an album artist as an audio container in the ALBUM_ARTISTS category, found through the
 * artists listing by person id.
 */
public class AlbumArtistSearchMetadata extends AbstractSearchMetadata {
	public AlbumArtistSearchMetadata(Long personId, String name, String initial, Long coverArtId) {
		super(personId, MediaFileType.AUDIO, ObjectType.CONTAINERS, SearchIndexer.SearchCategory.ALBUM_ARTISTS, name, coverArtId);

		addCommandMapping(ListArtistsCommand.class, personId);
	}
}
