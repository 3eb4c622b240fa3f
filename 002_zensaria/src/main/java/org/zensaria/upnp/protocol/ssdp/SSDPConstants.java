package org.zensaria.upnp.protocol.ssdp;

import org.zensaria.ApplicationSettings;

/**
 * Values used in SSDP messages
 */
public class SSDPConstants {
	/**
	 * Product tokens in the UPnP form "OS/version UPnP/1.0 product/version", sent in the SERVER
	 * header of SSDP messages and HTTP responses.
	 */
	public static final String SERVER = String.format("%s/%s UPnP/1.0 DLNADOC/1.50 Zensaria/%s", System.getProperty("os.name"),
			System.getProperty("os.version"), ApplicationSettings.getStringProperty("version"));

	public static final String MULTICAST_ADDRESS = "239.255.255.250";
	public static final int MULTICAST_PORT = 1900;
	public static final String HOST = MULTICAST_ADDRESS + ":" + MULTICAST_PORT;

	public static final String NTS_ALIVE = "ssdp:alive";
	public static final String NTS_BYEBYE = "ssdp:byebye";
	public static final String MAN_DISCOVER = "\"ssdp:discover\"";
	public static final String ST_ALL = "ssdp:all";
	public static final String ROOT_DEVICE = "upnp:rootdevice";
	public static final String DEVICE_TYPE = "urn:schemas-upnp-org:device:MediaServer:1";
}
