package org.zensaria.delivery;

import org.zensaria.dlna.MediaFormatProfile;
import org.zensaria.profile.DeliveryQuality.QualityType;
import org.zensaria.upnp.service.contentdirectory.classes.InvalidResourceException;
import org.zensaria.upnp.service.contentdirectory.classes.Resource.ResourceType;

/**
 * Generates the URLs the clients use to retrieve resources
 */
public interface ResourceURLGenerator {

	/**
	 * URL of a resource delivered in the given version and quality
	 */
	String getGeneratedURL(HostInfo hostInfo, ResourceType resourceType, Long resourceId, MediaFormatProfile version, Integer protocolInfoIndex, QualityType quality)
			throws InvalidResourceException;

	/**
	 * URL of a resource addressed by a path below the resource type, e.g. an HLS segment
	 */
	String getGeneratedURL(HostInfo hostInfo, ResourceType resourceType, Long resourceId, String path) throws InvalidResourceException;

}
