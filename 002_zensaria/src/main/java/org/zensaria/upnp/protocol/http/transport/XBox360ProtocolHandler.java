/*
 * Serves Xbox 360 album-art requests. A URI ending in "?albumArt=true" has that suffix cut off to
 * find the item, the item's thumbnail URL is generated, and that URL is resolved through the DLNA
 * parent. Every other URI goes straight to the parent. A missing cover raises
 * FileNotFoundException, and any other failure raises InvalidResourceRequestException.
 */
package org.zensaria.upnp.protocol.http.transport;

import java.io.FileNotFoundException;

import org.zensaria.delivery.Client;
import org.zensaria.library.entities.MediaItem;
import org.zensaria.upnp.service.contentdirectory.classes.InvalidResourceException;
import org.zensaria.upnp.service.contentdirectory.classes.Resource;
import org.zensaria.upnp.service.contentdirectory.command.ResourceValuesBuilder;

public class XBox360ProtocolHandler extends DLNAProtocolHandler {

	private static final String ALBUM_ART_TRUE = "?albumArt=true";

	@Override
	public RequestedResourceDescriptor getRequestedResourceDescription(String requestUri, Client client)
			throws InvalidResourceRequestException, FileNotFoundException {
		// Only a suffix match counts, so the same query placed anywhere other than the end is
		// passed to the parent unchanged.
		boolean showThumbnail = requestUri.endsWith("?albumArt=true");

		if (showThumbnail) {
			log.debug("Found request for cover art, getting the cover art details");
			RequestedResourceDescriptor itemResourceDescriptor = getItemResourceDescriptor(requestUri, client);
			// Descriptors that are not media items fall through to the exception at the end of
			// this branch.
			if (itemResourceDescriptor.getResourceType() == Resource.ResourceType.MEDIA_ITEM) {
				MediaItem item = getMediaItemResource(itemResourceDescriptor);
				if (item != null) {
					Resource coverImageResource = ResourceValuesBuilder.generateThumbnailResource(item, null);
					if (coverImageResource == null) {
						// A missing cover is reported as a missing file, which differs from the
						// invalid-request error thrown below.
						throw new FileNotFoundException(String.format("Cover art doesn't exist for item %s", new Object[] { item.getFileName() }));
					}
					try {
						String coverImageUrl = coverImageResource.getGeneratedURL(client.getHostInfo());
						return super.getRequestedResourceDescription(coverImageUrl, client);
					} catch (InvalidResourceException e) {
						// After logging, control falls through to the
						// InvalidResourceRequestException.
						log.warn("Cannot validate cover image resource");
					}
				}
			}
			throw new InvalidResourceRequestException(String.format("Cannot retrieve resource specified by: %s", new Object[] { requestUri }));
		}

		return super.getRequestedResourceDescription(requestUri, client);
	}

	protected RequestedResourceDescriptor getItemResourceDescriptor(String uri, Client client)
			throws InvalidResourceRequestException, FileNotFoundException {
		// Cuts the URI at the suffix; for example, "/a/123?albumArt=true" becomes "/a/123". The
		// caller has checked the suffix, so indexOf never returns -1 here.
		String cleanUri = uri.substring(0, uri.indexOf("?albumArt=true"));
		return super.getRequestedResourceDescription(cleanUri, client);
	}
}
