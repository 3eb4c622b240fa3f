package org.zensaria.upnp.addressing;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.zensaria.config.Configuration;
import org.zensaria.util.IPMask;
import org.zensaria.util.MultiCastUtils;
import org.zensaria.util.NetworkInterfaceComparator;
import org.zensaria.util.NicIP;
import org.zensaria.util.ObjectValidator;
import org.zensaria.util.StringUtils;
import org.zensaria.util.ThreadUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Resolver of local IP address
 */
public class LocalAddressResolverStrategy {

	/**
	 * Read once when the class loads; changing the property later has no effect here.
	 */
	private static final String BOUND_ADDRESS = System.getProperty("zensaria.boundAddr");
	/**
	 * Matched as substrings, not prefixes: isValidNICName rejects any name that contains one of
	 * these after lowercasing.
	 */
	private static final List<String> INVALID_NIC_NAMES = Arrays.asList("vnic", "wmnet", "vmware", "bluetooth",
			"virtual");
	private static final Logger log = LoggerFactory.getLogger(LocalAddressResolverStrategy.class);

	private static IPMask invalidIPMask;

	static {
		try {
			// Built once when the class loads; isIPAcceptable rejects addresses matching this
			// mask.
			invalidIPMask = IPMask.getIPMask("169.254.0.0/16");
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
	}

	public InetAddress getHostIpAddress() {
		// check if bind address has been defined as system parameter
		InetAddress localIP = null;
		if (ObjectValidator.isNotEmpty(BOUND_ADDRESS)) {
			log.debug("Resolving host IP address using system property: " + BOUND_ADDRESS);
			localIP = convertStringToIPAddress(BOUND_ADDRESS);
		}
		// check if a bound NIC name has been stored before
		if (!isIPAcceptable(localIP)) {
			// Consulted only when the property was absent or gave an unacceptable address; a
			// stored name that never yields an acceptable IP costs ten attempts before the scan is
			// tried.
			String boundNICName = Configuration.getBoundNICName();
			if (ObjectValidator.isNotEmpty(boundNICName)) {
				localIP = new IPRetriever() {

					@Override
					protected String getRetryMessage(int countdown) {
						return String.format("Haven't found IP address for NIC %s, will try again %s times",
								boundNICName, countdown);
					}

					@Override
					protected InetAddress getIP() {
						log.debug("Resolving host IP address using stored bound NIC name: " + boundNICName);
						return MultiCastUtils.getIPAddressForNICWithIndex(boundNICName);
					}
				}.retrieve();
			}
		}

		if (!isIPAcceptable(localIP)) {
			// try to find the IP on local network interfaces
			localIP = new IPRetriever() {

				@Override
				protected String getRetryMessage(int countdown) {
					return String.format("Haven't found any suitable local IP address, will try again %s times",
							countdown);
				}

				@Override
				protected InetAddress getIP() {
					try {
						log.debug("Resolving host IP address automatically");
						return getFirstSuitableNetworkInterfaceIPAddress();
					} catch (SocketException e) {
						log.warn("Cannot resolve IP address on local network interfaces, will try other means");
						return null;
					}
				}
			}.retrieve();
		}
		// check if localhost IP can be used as last resort
		if (!isIPAcceptable(localIP)) {
			log.debug("Resolving host IP address using localhost IP address");
			// The result here is returned without the acceptability check, so it is null when
			// getLocalHost fails and may fall inside the excluded range.
			localIP = getDefaultLocalhostIPAddress();
		}
		return localIP;
	}

	private boolean ipIsFromInvalidRange(InetAddress ipAddress) {
		return invalidIPMask.matches(ipAddress.getHostAddress());
	}

	/**
	 * A subclass override changes the rule for every step, including IPRetriever's decision to
	 * retry.
	 */
	protected boolean isIPAcceptable(InetAddress localIP) {
		return localIP != null && !ipIsFromInvalidRange(localIP);
	}

	private InetAddress convertStringToIPAddress(String address) {
		try {
			// Accepts a literal address or a host name; a name may need a DNS lookup.
			return InetAddress.getByName(address);
		} catch (UnknownHostException e) {
			log.warn(String.format("Cannot resolve IP address %s, will try other means", address));
			return null;
		}
	}

	private InetAddress getFirstSuitableNetworkInterfaceIPAddress() throws SocketException {
		List<NetworkInterface> ifaceList = new ArrayList<>();
		for (NetworkInterface iface : MultiCastUtils.findSuitableInterfaces()) {
			// Both the system name and the display name must pass; for example, an adapter
			// displayed as 'VMware Network Adapter' is dropped even if its short name is plain.
			if ((isValidNICName(iface.getName())) && (isValidNICName(iface.getDisplayName()))) {
				ifaceList.add(iface);
			}
		}
		Collections.sort(ifaceList, new NetworkInterfaceComparator());

		// Only the first interface after sorting is used, and only its first address; if that
		// interface has no address, null is returned without trying the others.
		if (ifaceList.size() > 0) {
			List<NicIP> ips = MultiCastUtils.findIPAddresses(ifaceList.get(0));
			if (ips.size() > 0) {
				return ips.get(0).getIp();
			}
		}
		return null;
	}

	private InetAddress getDefaultLocalhostIPAddress() {
		try {
			InetAddress addr = InetAddress.getLocalHost();
			return addr;
		} catch (UnknownHostException e) {
		}
		return null;
	}

	private boolean isValidNICName(String name) {
		// A null name counts as valid, so a missing display name does not exclude an interface.
		if (name != null) {
			for (String prefix : INVALID_NIC_NAMES) {
				if (StringUtils.localeSafeToLowercase(name).indexOf(prefix) > -1) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Repeatedly tries to obtain an acceptable IP address, waiting between attempts
	 */
	private abstract class IPRetriever {
		protected abstract String getRetryMessage(int countdown);

		protected abstract InetAddress getIP();

		/**
		 * Each pass decrements countdown before deciding, so attempts run with countdown 9 down to
		 * 0: ten calls to getIP and at most nine 5000 ms sleeps (45 s). The last result is
		 * returned even if it is still unacceptable, e.g. null after the tenth failure.
		 */
		public InetAddress retrieve() {
			int countdown = 10;
			boolean ipAddressFound = false;
			InetAddress localIP = null;
			do {
				localIP = getIP();
				countdown--;
				if ((!isIPAcceptable(localIP)) && (countdown > 0)) {
					log.warn(getRetryMessage(countdown));
					ThreadUtils.currentThreadSleep(5000L);
				} else {
					ipAddressFound = true;
				}
			} while (!ipAddressFound);
			return localIP;
		}
	}
}
