package org.zensaria.upnp;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.zensaria.upnp.addressing.LocalAddressResolverStrategy;
import org.zensaria.upnp.protocol.ssdp.SSDPConstants;
import org.zensaria.upnp.service.Service;
import org.zensaria.upnp.service.connectionmanager.ConnectionManager;
import org.zensaria.upnp.service.contentdirectory.ContentDirectory;
import org.zensaria.upnp.service.mediareceiverregistrar.MediaReceiverRegistrar;

/**
 * The UPnP root device (MediaServer:1) offered by Zensaria, holding its services
 */
public class Device {

	private static Device instance;

	private String uuid;
	private InetAddress bindAddress;
	private InetSocketAddress multicastGroupAddress = new InetSocketAddress(SSDPConstants.MULTICAST_ADDRESS, SSDPConstants.MULTICAST_PORT);
	private List<Service> services = new ArrayList<>();

	private Device() {
		uuid = createUuid();
		refreshBoundIPAddress();
	}

	public static synchronized Device getInstance() {
		if (instance == null) {
			instance = new Device();
			// The services read the bound address of this instance while they are built, so they
			// are created only after the instance has been published.
			instance.services.add(new ContentDirectory());
			instance.services.add(new ConnectionManager());
			instance.services.add(new MediaReceiverRegistrar());
		}
		return instance;
	}

	/**
	 * Resolve the local IP address the device is bound to again
	 */
	public void refreshBoundIPAddress() {
		bindAddress = new LocalAddressResolverStrategy().getHostIpAddress();
	}

	public InetAddress getBindAddress() {
		return bindAddress;
	}

	/**
	 * UDN of the device without the "uuid:" prefix
	 */
	public String getUuid() {
		return uuid;
	}

	public InetSocketAddress getMulticastGroupAddress() {
		return multicastGroupAddress;
	}

	public List<Service> getServices() {
		return services;
	}

	public Service getServiceById(String serviceId) {
		for (Service service : services) {
			if (service.getServiceId().equals(serviceId)) {
				return service;
			}
		}
		return null;
	}

	public Service getServiceByType(String serviceType) {
		for (Service service : services) {
			if (service.getServiceType().equals(serviceType)) {
				return service;
			}
		}
		return null;
	}

	public Service getServiceByShortName(String shortName) {
		for (Service service : services) {
			if (service.getShortName().equals(shortName)) {
				return service;
			}
		}
		return null;
	}

	/**
	 * Renderers cache the UDN, so it must stay the same across restarts. It is derived from the
	 * host name and needs no storage.
	 */
	private static String createUuid() {
		String hostName;
		try {
			hostName = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			hostName = "localhost";
		}
		return UUID.nameUUIDFromBytes(("Zensaria MediaServer " + hostName).getBytes(StandardCharsets.UTF_8)).toString();
	}
}
