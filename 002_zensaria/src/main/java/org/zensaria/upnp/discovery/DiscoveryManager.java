/*
 * Coordinates the discovery side of the server through a single lazily created instance.
 * initialize() builds the alive notifier, the SSDP search listener, the subscription expiry
 * checker and the event dispatcher. deviceAvailable() starts each of them on its own thread and
 * schedules the wake-up monitor, and deviceUnavailable() stops them, optionally announcing byebye.
 * initialize() must run before the other methods, because they use the workers it creates. When
 * the monitor reports a wake-up while the server is STARTED, restartDiscoveryEngine stops the
 * workers, refreshes the bound IP and starts them again, so the device is re-advertised on the
 * address found afterwards.
 */
package org.zensaria.upnp.discovery;

import java.io.IOException;
import java.net.SocketException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.zensaria.MediaServer;
import org.zensaria.UPnPServerStatus;
import org.zensaria.renderer.RendererManager;
import org.zensaria.upnp.Device;
import org.zensaria.upnp.eventing.EventDispatcher;
import org.zensaria.upnp.eventing.EventSubscriptionExpirationChecker;
import org.zensaria.util.ObjectValidator;
import org.zensaria.util.ZensariaThreadFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manager of device discovery functionality. It starts the discovery engine that sends 'alive' advertisements and
 * listens for SSDP searches from control points
 */
public class DiscoveryManager implements WakeUpListener {

	private static final Logger log = LoggerFactory.getLogger(DiscoveryManager.class);
	
	private static DiscoveryManager instance;
	
	private static final int MIN_SLEEP_CHECK_TIMEOUT_MS = 60000;
	private static final int SLEEP_CHECK_INTERVAL_MS = 10000;
	
	private DiscoveryAdvertisementNotifier discoveryNotifier;
	private DiscoverySSDPMessageListener discoverySSDPMessageListener;
	private EventSubscriptionExpirationChecker subscriptionExpiryChecker;
	private EventDispatcher eventDispatcher;
	/**
	 * Built with the 60000 ms threshold and with this manager as the listener whose onWakeUp it
	 * calls; deviceAvailable schedules it every SLEEP_CHECK_INTERVAL_MS after an equal initial
	 * delay.
	 */
	private WakeUpMonitor wakeUpMonitor = new WakeUpMonitor(MIN_SLEEP_CHECK_TIMEOUT_MS, this);
	private Thread discoveryNotifierThread;
	private Thread discoverySearchListenerThread;
	private Thread subscriptionExpiryCheckerThread;
	private Thread eventDispatcherThread;
	private ScheduledFuture<?> wakeUpMonitorSchedule;
	/**
	 * A single thread suffices because only the wake-up monitor is scheduled here; it survives
	 * stop/start cycles and ends only in shutDown().
	 */
	private ScheduledThreadPoolExecutor wakeUpMonitorExecutor = new ScheduledThreadPoolExecutor(1, ZensariaThreadFactory.getInstance());
	
	/**
	 * Copied into the notifier by initialize(); changing it later does not reach a notifier that
	 * already exists.
	 */
	private int advertisementSendCount = 3;

	public static DiscoveryManager instance() {
		// Created on the first call and reused afterwards.
		if (instance == null)
			instance = new DiscoveryManager();
		return instance;
	}

	private DiscoveryManager() {
	}

	@Override
	public void onWakeUp() {
		if (MediaServer.getStatus() == UPnPServerStatus.STARTED) {
			log.info("System wake up detected, restarting UPnP services for network re-discovery");
			restartDiscoveryEngine();
		}
	}
	
	public void restartDiscoveryEngine() {
		// false sends no byebye, so control points are not told the device left during a restart.
		deviceUnavailable(false);
		
		//re-discover the local IP address
		Device.getInstance().refreshBoundIPAddress();
		
		// Starts fresh threads on the same worker objects; the notifier's run() sets its running
		// flag back to true at the start.
		deviceAvailable();
	}

	/**
	 * Startup all background threads
	 */
	public void deviceAvailable() {
		// Needs initialize() to have run and Device to have a bind address; calling this twice
		// without deviceUnavailable in between starts a second set of threads.
		log.debug(String.format("UPNP device %s (%s) is available", Device.getInstance().getUuid(), Device.getInstance().getBindAddress().getHostAddress()));
		discoverySearchListenerThread = ZensariaThreadFactory.getInstance().newThread(discoverySSDPMessageListener, "DiscoverySSDPMessageListener", true);
		//maximum priority to discovery thread
		discoverySearchListenerThread.setPriority(Thread.MAX_PRIORITY);
		discoverySearchListenerThread.start();
		
		subscriptionExpiryCheckerThread = ZensariaThreadFactory.getInstance().newThread(subscriptionExpiryChecker, "SubscriptionExpiryChecker", true);
		subscriptionExpiryCheckerThread.start();
		eventDispatcherThread = ZensariaThreadFactory.getInstance().newThread(eventDispatcher, "EventDispatcher", true);
		eventDispatcherThread.start();

		discoveryNotifierThread = ZensariaThreadFactory.getInstance().newThread(discoveryNotifier, "DiscoveryNotifier", true);
		//maximum priority to discovery thread
		discoveryNotifierThread.setPriority(Thread.MAX_PRIORITY);
		discoveryNotifierThread.start();
		
		RendererManager.getInstance().startExpirationChecker();

		//schedule the wake up monitor to detect the PC wake up
		wakeUpMonitorSchedule = wakeUpMonitorExecutor.scheduleWithFixedDelay(wakeUpMonitor, SLEEP_CHECK_INTERVAL_MS, SLEEP_CHECK_INTERVAL_MS, TimeUnit.MILLISECONDS);
	}

	/**
	 * Shutdown all background threads and optionally 'byebye' the device
	 * 
	 * @param multicast
	 *            set to <code>true</code> if the device is shutting down completely, set to <code>false</code> if it's
	 *            restarting
	 */
	public void deviceUnavailable(boolean multicast) {
		log.debug(String.format("UPNP device %s (%s) is unavailable", Device.getInstance().getUuid(), Device.getInstance().getBindAddress().getHostAddress()));
		try {
			//stop the WakeUp monitor
			if(wakeUpMonitorSchedule != null) {
				// Cancelling with true interrupts a check that is running; the monitor is then
				// reset before any later reschedule.
				wakeUpMonitorSchedule.cancel(true);
				wakeUpMonitor.reset();
			}
			//stop all the threads
			RendererManager.getInstance().stopExpirationChecker();
			// Each worker's flag is cleared before its thread is interrupted, so a thread woken
			// from an interruptible wait sees that it must stop.
			discoveryNotifier.stopWorker();
			if (discoveryNotifierThread != null) {
				discoveryNotifierThread.interrupt();
			}
			discoverySSDPMessageListener.stopWorker();
			if (discoverySearchListenerThread != null) {
				discoverySearchListenerThread.interrupt();
			}
			subscriptionExpiryChecker.stopWorker();
			if (subscriptionExpiryCheckerThread != null) {
				subscriptionExpiryCheckerThread.interrupt();
			}
			eventDispatcher.stopWorker();
			if (eventDispatcherThread != null) {
				eventDispatcherThread.interrupt();
			}

			//send the multicast byebye message
			if (multicast) {
				// Sent only after the notifier loop has been told to stop, and only when the
				// device is going away for good.
				discoveryNotifier.sendByeBye();
			}
		} catch (SocketException ex) {
			log.warn("Problem during sending 'byebye' message. Advertisement will expire automatically.", ex);
		} catch (Exception e) {
			log.warn("Problem during sending 'byebye' message. Advertisement will expire automatically.", e);
		}
	}

	/**
	 * Stops the WakeUp monitor executor
	 */
	public void shutDown() {
		// shutdownNow also interrupts a running check; afterwards the executor rejects new
		// schedules, so a later deviceAvailable fails at its scheduling step.
		wakeUpMonitorExecutor.shutdownNow();
	}
	
	/**
	 * Sends a single 'alive' advertisement out on the network
	 */
	public void sendSSDPAlive() throws IOException {
		// The boolean result of sendAlive is ignored; a failed send is only logged inside the
		// notifier.
		if (MediaServer.getStatus() == UPnPServerStatus.STARTED)
			discoveryNotifier.sendAlive();
		else {
			log.warn("UPnPserver is not started, cannot send ALIVE message");
		}
	}

	public void initialize() {
		// Both workers get the same duration, read from the system property at this moment only.
		discoveryNotifier = new DiscoveryAdvertisementNotifier(getAdvertisementDuration(), advertisementSendCount);
		discoverySSDPMessageListener = new DiscoverySSDPMessageListener(getAdvertisementDuration());
		subscriptionExpiryChecker = new EventSubscriptionExpirationChecker();
		eventDispatcher = new EventDispatcher();
	}

	/**
	 * In seconds, 1800 by default; a non-numeric property value makes parseInt throw
	 * NumberFormatException out of initialize().
	 */
	private int getAdvertisementDuration() {
		// can be overridden by a system property
		if (ObjectValidator.isEmpty(System.getProperty("zensaria.advertisementDuration")))
			return 1800;
		else
			return Integer.parseInt(System.getProperty("zensaria.advertisementDuration"));
	}

	public int getAdvertisementSendCount() {
		return advertisementSendCount;
	}

	/**
	 * Takes effect only if called before initialize(), which passes the value to the notifier.
	 */
	public void setAdvertisementSendCount(int advertisementSendCount) {
		this.advertisementSendCount = advertisementSendCount;
	}

}
