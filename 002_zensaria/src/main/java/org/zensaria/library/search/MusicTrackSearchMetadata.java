/*
 * Indexes a song as an audio item in MUSIC_TRACKS, searchable by its title.
 */
package org.zensaria.library.search;

import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.upnp.service.contentdirectory.command.audio.ListAllAlbumsCommand;
import org.zensaria.upnp.service.contentdirectory.command.audio.ListSongsForAlbumCommand;

public class MusicTrackSearchMetadata
  extends AbstractSearchMetadata
{
  public MusicTrackSearchMetadata(Long mediaItemId, Long albumId, String songTitle, String albumName, String albumArtist, Long thumbnailId)
  {
    super(mediaItemId, MediaFileType.AUDIO, ObjectType.ITEMS, SearchIndexer.SearchCategory.MUSIC_TRACKS, songTitle, thumbnailId);
    
    // There are two mappings: the album id for the album list, and the track id for that album's
    // song list. Context is added as artist first, then album name.
    addCommandMapping(ListAllAlbumsCommand.class, albumId);
    addCommandMapping(ListSongsForAlbumCommand.class, mediaItemId);
    addToContext(albumArtist);
    addToContext(albumName);
  }
}
