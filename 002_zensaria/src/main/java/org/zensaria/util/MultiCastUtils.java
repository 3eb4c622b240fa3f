package org.zensaria.util;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helpers for the network interfaces and the UDP sockets used by SSDP discovery.
 */
public class MultiCastUtils {

	private static final Logger log = LoggerFactory.getLogger(MultiCastUtils.class);

	/**
	 * SO_TIMEOUT of the sockets created here, in milliseconds.
	 */
	private static final int SOCKET_TIMEOUT = 10000;
	private static final int RECEIVE_BUFFER_SIZE = 8192;
	private static final int NIC_LOOKUP_ATTEMPTS = 3;
	private static final long NIC_LOOKUP_PAUSE = 2000L;

	/**
	 * All network interfaces that are up, the loopback included.
	 */
	public static List<NetworkInterface> findAllAvailableInterfaces() throws SocketException {
		List<NetworkInterface> result = new ArrayList<>();
		for (NetworkInterface iface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			if (iface.isUp()) {
				result.add(iface);
			}
		}
		return result;
	}

	/**
	 * Interfaces that are up, not loopback, support multicast and have an IPv4 address.
	 */
	public static List<NetworkInterface> findSuitableInterfaces() throws SocketException {
		List<NetworkInterface> result = new ArrayList<>();
		for (NetworkInterface iface : findAllAvailableInterfaces()) {
			if (!iface.isLoopback() && iface.supportsMulticast() && !findIPAddresses(iface).isEmpty()) {
				result.add(iface);
			}
		}
		return result;
	}

	/**
	 * IPv4 addresses of the interface; the index of each is its position in the list.
	 */
	public static List<NicIP> findIPAddresses(NetworkInterface iface) {
		List<NicIP> result = new ArrayList<>();
		int index = 0;
		for (InetAddress address : Collections.list(iface.getInetAddresses())) {
			if (address instanceof Inet4Address) {
				result.add(new NicIP(iface, address, index++));
			}
		}
		return result;
	}

	/**
	 * Resolves a key made by {@link NicIP#nameWithIndex()}, e.g. "eth0:0", to the address. Returns
	 * null when the interface or the address does not exist (any more).
	 */
	public static InetAddress getIPAddressForNICWithIndex(String nameWithIndex) {
		int separator = nameWithIndex.lastIndexOf(":");
		if (separator < 0) {
			log.debug(String.format("Invalid NIC name '%s'", nameWithIndex));
			return null;
		}
		try {
			String name = nameWithIndex.substring(0, separator);
			int index = Integer.parseInt(nameWithIndex.substring(separator + 1));
			NetworkInterface iface = NetworkInterface.getByName(name);
			if (iface != null) {
				List<NicIP> ips = findIPAddresses(iface);
				if (index >= 0 && index < ips.size()) {
					return ips.get(index).getIp();
				}
			}
		} catch (NumberFormatException | SocketException e) {
			log.debug(String.format("Cannot resolve NIC '%s': %s", nameWithIndex, e.getMessage()));
		}
		return null;
	}

	/**
	 * Finds the interface holding the address.
	 * 
	 * @throws IOException
	 *             when no interface holds it
	 */
	public static NicIP findNicIP(InetAddress address) throws IOException {
		NetworkInterface iface = NetworkInterface.getByInetAddress(address);
		if (iface == null) {
			throw new IOException(String.format("No network interface has address %s", address.getHostAddress()));
		}
		// An address that is not among the IPv4 addresses (e.g. IPv6) gets index 0.
		List<NicIP> ips = findIPAddresses(iface);
		int index = 0;
		for (int i = 0; i < ips.size(); i++) {
			if (ips.get(i).getIp().equals(address)) {
				index = i;
			}
		}
		return new NicIP(iface, address, index);
	}

	/**
	 * Like {@link #findNicIP(InetAddress)}, but tries a few times with pauses. The second value is
	 * true when the interface was found only after a retry.
	 * 
	 * @throws IOException
	 *             when the interface was not found in any attempt
	 */
	public static Tupple<NicIP, Boolean> findNicIPWithRetry(InetAddress address) throws IOException {
		IOException lastException = null;
		for (int attempt = 0; attempt < NIC_LOOKUP_ATTEMPTS; attempt++) {
			if (attempt > 0) {
				ThreadUtils.currentThreadSleep(NIC_LOOKUP_PAUSE);
			}
			try {
				NicIP nicIP = findNicIP(address);
				return new Tupple<NicIP, Boolean>(nicIP, Boolean.valueOf(attempt > 0));
			} catch (IOException e) {
				log.debug(String.format("%s, attempt %s of %s", e.getMessage(), attempt + 1, NIC_LOOKUP_ATTEMPTS));
				lastException = e;
			}
		}
		throw lastException;
	}

	/**
	 * Socket for sending multicast datagrams from the address of the given interface.
	 */
	public static MulticastSocket startMultiCastSocketForSending(NetworkInterface iface, InetAddress address, int ttl) throws IOException {
		MulticastSocket socket = new MulticastSocket(new InetSocketAddress(address, 0));
		try {
			socket.setNetworkInterface(iface);
			socket.setTimeToLive(ttl);
			socket.setSoTimeout(SOCKET_TIMEOUT);
		} catch (IOException | RuntimeException e) {
			socket.close();
			throw e;
		}
		return socket;
	}

	/**
	 * Socket bound to the group's port on all addresses, joined to the group on the given
	 * interface. Receiving times out after {@value #SOCKET_TIMEOUT} ms with a SocketTimeoutException.
	 */
	public static MulticastSocket startMultiCastSocketForListening(InetSocketAddress group, NetworkInterface iface, int ttl) throws IOException {
		MulticastSocket socket = new MulticastSocket(null);
		try {
			socket.setReuseAddress(true);
			socket.bind(new InetSocketAddress(group.getPort()));
			socket.setNetworkInterface(iface);
			socket.setTimeToLive(ttl);
			socket.setSoTimeout(SOCKET_TIMEOUT);
			socket.joinGroup(group, iface);
		} catch (IOException | RuntimeException e) {
			socket.close();
			throw e;
		}
		return socket;
	}

	/**
	 * Leaves the group (on the socket's interface) if asked, then closes the socket. A null socket
	 * is ignored.
	 */
	public static void stopMultiCastSocket(MulticastSocket socket, InetSocketAddress group, boolean leaveGroup) {
		if (socket == null) {
			return;
		}
		if (leaveGroup) {
			try {
				socket.leaveGroup(group, socket.getNetworkInterface());
			} catch (IOException e) {
				log.debug("Cannot leave multicast group: " + e.getMessage());
			}
		}
		socket.close();
	}

	/**
	 * Unicast socket on an ephemeral port.
	 */
	public static DatagramSocket startUniCastSocket() throws IOException {
		return new DatagramSocket();
	}

	/**
	 * Blocks until a datagram arrives (or the socket times out).
	 */
	public static DatagramPacket receive(DatagramSocket socket) throws IOException {
		byte[] buffer = new byte[RECEIVE_BUFFER_SIZE];
		DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
		socket.receive(packet);
		return packet;
	}

	public static String getPacketData(DatagramPacket packet) {
		return new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.UTF_8);
	}

	public static void send(String message, DatagramSocket socket, SocketAddress address) throws IOException {
		byte[] data = message.getBytes(StandardCharsets.UTF_8);
		socket.send(new DatagramPacket(data, data.length, address));
	}

	public static String getInterfaceName(NetworkInterface iface) {
		return iface.getDisplayName() != null ? iface.getDisplayName() : iface.getName();
	}
}
