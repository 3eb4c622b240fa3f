/*
 * Runs a background loop that multicasts SSDP 'alive' messages for the singleton Device on the
 * interface returned by getBoundNIC, and sends 'byebye' messages on request. run() repeats
 * sendAlive until stopWorker clears the volatile flag or an unexpected exception ends the loop.
 * sendAlive can also be called from other threads, and it shares aliveSentCounter with the loop,
 * which uses that counter to set the pacing. Each send opens a fresh multicast socket, sends every
 * generated message advertisementSendCount times, and hands the socket back for closing in a
 * finally block.
 */
package org.zensaria.upnp.discovery;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.List;

import org.zensaria.upnp.Device;
import org.zensaria.upnp.protocol.ssdp.SSDPMessageBuilderFactory;
import org.zensaria.util.DateUtils;
import org.zensaria.util.MultiCastUtils;
import org.zensaria.util.NicIP;
import org.zensaria.util.NumberUtils;
import org.zensaria.util.ThreadUtils;

/**
 * Advertises the Zensaria device using SSDP 'alive' messages. Sending proceeds in a single thread.
 */
public class DiscoveryAdvertisementNotifier extends Multicaster implements Runnable {

	/**
	 * Milliseconds to wait after each of the first alive rounds; see run().
	 */
	private static final int INITIAL_ADV_DELAY = 10000;
	/**
	 * In seconds; passed to the alive message builder and used to derive the repeat interval.
	 */
	private int advertisementDuration;
	private int advertisementSendCount;
	private volatile boolean workerRunning = false;
	/**
	 * Counts successful sendAlive calls, including calls made from outside run().
	 */
	private int aliveSentCounter = 0;

	public DiscoveryAdvertisementNotifier(int advertisementDuration, int advertisementSendCount) {
		this.advertisementDuration = advertisementDuration;
		this.advertisementSendCount = advertisementSendCount;
	}

	@Override
	public void run() {
		log.info("Starting DiscoveryAdvertisementNotifier");
		// A short random start delay of between 0 and 100 ms before the first round.
		ThreadUtils.currentThreadSleep(NumberUtils.getRandomInInterval(0, 100));
		workerRunning = true;
		while (workerRunning) {
			try {
				long sendStart = System.currentTimeMillis();
				boolean sent = sendAlive();
				if (sent) {
					long sendDuration = System.currentTimeMillis() - sendStart;
					// After the first and second successful sends the counter is 1 and 2, so the
					// wait is 10000 ms. From the third send on, the wait is random between
					// duration/10 and duration/7 seconds; with 1800 s that is 180000 to about
					// 257142 ms, roughly 3 to 4.3 minutes.
					long delay = aliveSentCounter < 3 ? INITIAL_ADV_DELAY : NumberUtils.getRandomInInterval(
							advertisementDuration * 1000 / 10, advertisementDuration * 1000 / 7);
					// Subtracting the send time keeps the period measured from the start of the
					// send, which includes the 100 ms pauses between copies; a negative result is
					// clamped to zero below.
					delay -= sendDuration;
					log.debug(String.format("Will advertise again in %s (advertisement duration is %s sec.)",
							DateUtils.timeToHHMMSS(delay), advertisementDuration));
					ThreadUtils.currentThreadSleep(Math.max(0L, delay));
				} else {
					log.warn("Could not advertise the device on any available NIC, will try again");
					ThreadUtils.currentThreadSleep(5000L);
				}
			} catch (SocketException e) {
				log.warn("Problem during retrieving list on NetworkInterfaces, will try again", e);
				ThreadUtils.currentThreadSleep(5000L);
			} catch (Exception e) {
				log.error("Fatal error during DiscoveryAdvertisementNotifier, thread will exit", e);
				workerRunning = false;
			}
		}

		log.info("Leaving DiscoveryAdvertisementNotifier");
	}

	/**
	 * Advertises the device using SSDP 'alive' messages on the bound network interface
	 */
	public boolean sendAlive() throws SocketException {
		NicIP iface = null;
		try {
			iface = getBoundNIC();
			// Counted as sent even when the NIC has no IP address, since
			// sendAliveToSingleInterface then sends nothing and returns normally.
			sendAliveToSingleInterface(iface);
			aliveSentCounter += 1;
			return true;
		} catch (SocketTimeoutException ex) {
			log.debug("Socket timed out when sending to " + iface.toString() + ": " + ex.getMessage() + ", will try again");
		} catch (IOException e) {
			log.debug("Problem during DiscoveryAdvertisementNotifier, will try again", e);
		}
		return false;
	}

	/**
	 * Performs 'byebye' for this device in order to remove it from all clients. Will be sent on the bound network
	 * interface
	 */
	public void sendByeBye() throws SocketException {
		try {
			NicIP iface = getBoundNIC();
			sendByeByeToSingleInterface(iface);
		} catch (IOException e) {
			log.warn("Problem sending bye-bye: " + e.getMessage(), e);
		}
	}

	public void stopWorker() {
		workerRunning = false;
	}

	private void sendAliveToSingleInterface(NicIP multicastInterface) throws IOException {
		MulticastSocket socket = null;
		Device device = Device.getInstance();
		InetAddress address = multicastInterface.getIp();
		if (address != null) {
			try {
				socket = MultiCastUtils.startMultiCastSocketForSending(multicastInterface.getNic(), address, 32);
				if ((socket != null) && (socket.isBound())) {
					log.debug(String.format("Multicasting SSDP alive using interface %s and address %s, timeout = %s",
							MultiCastUtils.getInterfaceName(multicastInterface.getNic()), address.getHostAddress(),
							Integer.valueOf(socket.getSoTimeout())));

					// get SSDP message builder
					List<String> messages = SSDPMessageBuilderFactory.getInstance()
							.getBuilder(SSDPMessageBuilderFactory.SSDPMessageType.ALIVE)
							.generateSSDPMessages(advertisementDuration, null);

					log.debug(String.format("Sending %s 'alive' messages describing device %s", messages.size(),
							device.getUuid()));
					for (String message : messages) {
						// Each message goes out advertisementSendCount times with a 100 ms pause
						// after each copy; for example, 5 messages × 3 copies spend about 1.5 s
						// sleeping, which run() subtracts from the next delay.
						for (int j = 0; j < advertisementSendCount; j++) {
							MultiCastUtils.send(message, socket, device.getMulticastGroupAddress());
							ThreadUtils.currentThreadSleep(100L);
						}
					}
				} else {
					log.warn("Cannot multicast SSDP alive message. Not connected to a socket.");
				}
			} finally {
				// Runs whether sending succeeded or threw, so each round's socket is handed back
				// for closing even after a failure.
				MultiCastUtils.stopMultiCastSocket(socket, device.getMulticastGroupAddress(), false);
			}
		}
	}

	private void sendByeByeToSingleInterface(NicIP multicastInterface) throws IOException {
		MulticastSocket socket = null;
		Device device = Device.getInstance();
		InetAddress address = multicastInterface.getIp();
		if (address != null) {
			try {
				socket = MultiCastUtils.startMultiCastSocketForSending(multicastInterface.getNic(), address, 32);
				if ((socket != null) && (socket.isBound())) {
					log.debug(String.format("Multicasting SSDP byebye using interface %s and address %s, timeout = %s",
							MultiCastUtils.getInterfaceName(multicastInterface.getNic()), address.getHostAddress(),
							Integer.valueOf(socket.getSoTimeout())));

					// get SSDP message builder
					List<String> messages = SSDPMessageBuilderFactory.getInstance()
							.getBuilder(SSDPMessageBuilderFactory.SSDPMessageType.BYEBYE).generateSSDPMessages(null,
									null);
					for (String message : messages) {
						// Unlike the alive messages, the copies go out back to back with no pause
						// between them.
						for (int j = 0; j < advertisementSendCount; j++) {
							MultiCastUtils.send(message, socket, device.getMulticastGroupAddress());
						}
					}
				} else {
					log.warn("Cannot multicast SSDP byebye message. Not connected to a socket.");
				}
			} finally {
				MultiCastUtils.stopMultiCastSocket(socket, device.getMulticastGroupAddress(), false);
			}
		}
	}
}
