package org.zensaria.util;

import java.net.NetworkInterface;
import java.util.Comparator;

/**
 * Orders network interfaces by their system index, then by name.
 */
public class NetworkInterfaceComparator implements Comparator<NetworkInterface> {

	@Override
	public int compare(NetworkInterface o1, NetworkInterface o2) {
		int result = Integer.compare(o1.getIndex(), o2.getIndex());
		if (result == 0) {
			result = o1.getName().compareTo(o2.getName());
		}
		return result;
	}
}
