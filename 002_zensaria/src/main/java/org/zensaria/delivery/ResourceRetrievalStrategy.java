package org.zensaria.delivery;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.zensaria.dlna.MediaFormatProfile;
import org.zensaria.dlna.UnsupportedDLNAMediaFileFormatException;
import org.zensaria.profile.DeliveryQuality.QualityType;

/**
 * Retrieves one type of resource, either its content or only its description
 */
public interface ResourceRetrievalStrategy {

	/**
	 * @param path
	 *            the request path after "/resource/"
	 * @param timeOffsetInSeconds
	 *            start of the content, null for the beginning
	 * @param durationInSeconds
	 *            length of the content, null for all of it
	 * @param markAsRead
	 *            whether the media item is to be marked as read after delivery
	 */
	DeliveryContainer retrieveResource(Long resourceId, MediaFormatProfile selectedVersion, QualityType selectedQuality, String path, Double timeOffsetInSeconds,
			Double durationInSeconds, Client client, boolean markAsRead) throws FileNotFoundException, UnsupportedDLNAMediaFileFormatException, IOException;

	ResourceInfo retrieveResourceInfo(Long resourceId, MediaFormatProfile selectedVersion, QualityType selectedQuality, String path, Client client)
			throws FileNotFoundException, UnsupportedDLNAMediaFileFormatException, IOException;

}
