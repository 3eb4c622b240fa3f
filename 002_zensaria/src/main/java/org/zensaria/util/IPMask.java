package org.zensaria.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * An IP address range written in CIDR notation, e.g. "169.254.0.0/16".
 */
public class IPMask {

	private byte[] network;
	private int prefixLength;

	private IPMask(byte[] network, int prefixLength) {
		this.network = network;
		this.prefixLength = prefixLength;
	}

	/**
	 * Creates the mask from CIDR notation. Without a "/" part the whole address has to match.
	 */
	public static IPMask getIPMask(String cidr) throws UnknownHostException {
		String address = cidr;
		Integer prefix = null;
		int slash = cidr.indexOf("/");
		if (slash > -1) {
			address = cidr.substring(0, slash);
			prefix = Integer.valueOf(cidr.substring(slash + 1).trim());
		}
		byte[] network = InetAddress.getByName(address.trim()).getAddress();
		return new IPMask(network, prefix != null ? prefix.intValue() : network.length * 8);
	}

	/**
	 * Returns true when the first prefix-length bits of the address equal those of the mask. An
	 * address of the other family (IPv4/IPv6) or one that cannot be read never matches.
	 */
	public boolean matches(String ip) {
		byte[] address;
		try {
			address = InetAddress.getByName(ip).getAddress();
		} catch (UnknownHostException e) {
			return false;
		}
		if (address.length != network.length) {
			return false;
		}
		int fullBytes = prefixLength / 8;
		for (int i = 0; i < fullBytes; i++) {
			if (address[i] != network[i]) {
				return false;
			}
		}
		int remainingBits = prefixLength % 8;
		if (remainingBits > 0) {
			int mask = (0xFF << (8 - remainingBits)) & 0xFF;
			if ((address[fullBytes] & mask) != (network[fullBytes] & mask)) {
				return false;
			}
		}
		return true;
	}
}
