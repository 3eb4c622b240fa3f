package org.zensaria.upnp.protocol.ssdp;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.zensaria.upnp.Device;
import org.zensaria.upnp.service.Service;
import org.zensaria.upnp.webserver.WebContexts;
import org.zensaria.upnp.webserver.WebServer;

/**
 * Builds the text of SSDP messages describing the Zensaria device
 */
public abstract class SSDPMessageBuilder {

	/**
	 * Generate the messages
	 * 
	 * @param duration
	 *            max-age in seconds for advertisements and search responses, MX for a search; not used by bye-bye
	 * @param searchTarget
	 *            ST of a search or of the search being answered
	 * @return the messages, one per datagram
	 */
	public abstract List<String> generateSSDPMessages(Integer duration, String searchTarget);

	/**
	 * The notification types (NT, or ST in search responses) of the root device, the device itself and each of its
	 * services, each with its USN
	 */
	protected Map<String, String> getNotificationTypes() {
		Device device = Device.getInstance();
		String udn = "uuid:" + device.getUuid();

		Map<String, String> types = new LinkedHashMap<>();
		types.put(SSDPConstants.ROOT_DEVICE, udn + "::" + SSDPConstants.ROOT_DEVICE);
		types.put(udn, udn);
		types.put(SSDPConstants.DEVICE_TYPE, udn + "::" + SSDPConstants.DEVICE_TYPE);
		for (Service service : device.getServices()) {
			types.put(service.getServiceType(), udn + "::" + service.getServiceType());
		}
		return types;
	}

	/**
	 * URL of the device description
	 */
	protected String getLocation() {
		Device device = Device.getInstance();
		return String.format("http://%s:%s%s/%s", device.getBindAddress().getHostAddress(), WebServer.WEBSERVER_PORT,
				WebContexts.DEVICE_DESCRIPTION, device.getUuid());
	}
}
