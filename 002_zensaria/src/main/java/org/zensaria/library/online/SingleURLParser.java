/*
 * Builds a single playable item straight from a repository's settings, without fetching anything.
 * The URL serves as both content URL and title, and the repository type decides the live flag.
 * Credentials embedded in an HTTP URL are applied to the item's URLs after validation.
 */
package org.zensaria.library.online;

import org.zensaria.library.entities.OnlineRepository;
import org.zensaria.library.local.metadata.ImageDescriptor;
import org.zensaria.library.metadata.InvalidMetadataException;
import org.zensaria.library.online.metadata.SingleURLItem;
import org.zensaria.util.HttpUtils;

public class SingleURLParser extends AbstractOnlineItemParser {

	public SingleURLItem parseItem(OnlineRepository repository) {
		SingleURLItem item = new SingleURLItem(repository.getId());
		String[] credentials = null;
		item.setType(repository.getFileType());
		item.setContentUrl(repository.getRepositoryUrl());
		item.setTitle(repository.getRepositoryUrl());
		if (repository.getThumbnailUrl() != null) {
			item.setThumbnail(new ImageDescriptor(repository.getThumbnailUrl()));
		}
		item.setLive(repository.getRepoType() == OnlineRepository.OnlineRepositoryType.LIVE_STREAM);

		// For non-HTTP URLs the credentials stay null.
		if (HttpUtils.isHttpUrl(repository.getRepositoryUrl())) {
			credentials = HttpUtils.getCredentialsFormUrl(repository.getRepositoryUrl());
		}

		try {
			// Missing entries are filled in first so that validation sees the completed metadata;
			// an invalid item is logged and null is returned.
			item.fillInUnknownEntries();
			item.validateMetadata();
			alterUrlsWithCredentials(credentials, item);

			return item;
		} catch (InvalidMetadataException e) {
			log.debug(String.format("Cannot parse online item %s because of invalid metadata. Message: %s",
					new Object[] { item.getContentUrl(), e.getMessage() }));
		}
		return null;
	}

}
