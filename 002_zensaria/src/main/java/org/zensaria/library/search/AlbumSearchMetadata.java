/*
 * Describes an album as an audio container in the ALBUMS category, searchable by album name,
 * mapped to ListAllAlbumsCommand under the album id, with the album artist as its only context.
 */
package org.zensaria.library.search;

import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.upnp.service.contentdirectory.command.audio.ListAllAlbumsCommand;

public class AlbumSearchMetadata
  extends AbstractSearchMetadata
{
  public AlbumSearchMetadata(Long albumId, String albumName, String albumArtist, Long albumArtId)
  {
    super(albumId, MediaFileType.AUDIO, ObjectType.CONTAINERS, SearchIndexer.SearchCategory.ALBUMS, albumName, albumArtId);
    
    addCommandMapping(ListAllAlbumsCommand.class, albumId);
    addToContext(albumArtist);
  }
}
