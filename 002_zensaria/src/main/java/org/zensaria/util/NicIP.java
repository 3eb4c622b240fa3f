package org.zensaria.util;

import java.net.InetAddress;
import java.net.NetworkInterface;

/**
 * One IP address of a network interface. The index is the position of the address among the
 * interface's IPv4 addresses, as listed by {@link MultiCastUtils#findIPAddresses(NetworkInterface)}.
 */
public class NicIP {

	private NetworkInterface nic;
	private InetAddress ip;
	private int index;

	public NicIP(NetworkInterface nic, InetAddress ip, int index) {
		this.nic = nic;
		this.ip = ip;
		this.index = index;
	}

	public NetworkInterface getNic() {
		return nic;
	}

	public InetAddress getIp() {
		return ip;
	}

	public String getNicName() {
		return nic.getName();
	}

	/**
	 * Key of this address as stored in the configuration, e.g. "eth0:0". It is resolved back by
	 * {@link MultiCastUtils#getIPAddressForNICWithIndex(String)}.
	 */
	public String nameWithIndex() {
		return getNicName() + ":" + index;
	}

	@Override
	public String toString() {
		return String.format("%s (%s)", nameWithIndex(), ip != null ? ip.getHostAddress() : null);
	}
}
