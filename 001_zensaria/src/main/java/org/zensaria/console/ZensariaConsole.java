/*
 * Starts the desktop console and keeps it in step with the server. It reads command-line flags,
 * allows a single running instance through ApplicationInstanceManager, waits until the REST
 * service reports it has started, and loads console settings to choose the locale. After that it
 * builds the main frame, reads application data once and then hourly on a scheduler thread, and
 * may announce a newer version. Static fields carry state between the main thread, the scheduler,
 * the instance listener and the shutdown hook. The shutdown hook stops the scheduler, the library
 * checking and the instance registration.
 */
package org.zensaria.console;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogManager;

import org.restlet.resource.ClientProxy;
import org.restlet.resource.ResourceException;
import org.zensaria.console.i18n.Messages;
import org.zensaria.i18n.Language;
import org.zensaria.licensing.LicensingManager;
import org.zensaria.ui.representation.ApplicationRepresentation;
import org.zensaria.ui.representation.ConsoleSettingsRepresentation;
import org.zensaria.ui.representation.ServiceStatusRepresentation;
import org.zensaria.ui.resources.ApplicationResource;
import org.zensaria.ui.resources.ConsoleSettingsResource;
import org.zensaria.ui.resources.ServiceStatusResource;
import org.zensaria.ui.view.swing.ZensariaFrameView;
import org.zensaria.ui.view.swing.SwingHelper;
import org.zensaria.util.ObjectValidator;
import org.zensaria.util.ThreadUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.bridge.SLF4JBridgeHandler;

public class ZensariaConsole {

	private static final Logger log = LoggerFactory.getLogger(ZensariaConsole.class);
	private static final int LICENSE_UPDATER_INTERVAL_SEC = 3600;
	private static ZensariaFrameView zensariaView;
	/**
	 * Read by RestletClient through getRemoteHost for every URL, so it must be set before the
	 * first REST call.
	 */
	public static String remoteHost;

	/**
	 * Holds parsed command-line flags; parseArguments only ever sets the "stop" key.
	 */
	private static Map<String, Object> arguments = new HashMap();
	private static final String ARGUMENT_STOP = "stop";
	/**
	 * A single worker thread runs the hourly license refresh; ShutdownHook stops it.
	 */
	private static final ScheduledExecutorService licenseCheckerScheduler = Executors
			.newScheduledThreadPool(1);
	/**
	 * The latest application data from the server. Each updateLicense replaces it, and it is used
	 * to detect edition changes and to answer isProEdition.
	 */
	private static ApplicationRepresentation applicationRepresentation;
	/**
	 * Stays true until console settings override it.
	 */
	private static boolean checkForUpdates = true;


	/**
	 * The order matters. Logging is redirected first so early messages go through slf4j. The
	 * instance check runs before any Swing setup, so a stop request or a second launch exits
	 * without showing UI. The remote host is set before any REST call because RestletClient reads
	 * it for every URL. Settings load before the frame so its text uses the chosen locale. The
	 * license thread starts after the frame exists because updateLicense calls zensariaView.
	 */
	public static void main(String[] args) {
		redirectLegacyLoggingToSlf4j();
		log.debug("Initializing Zensaria Console");

		parseArguments(args);
		checkForRunningInstances();

		log.info("Starting Zensaria Console");

		SwingHelper.initSwing();
		addShutdownHooks();

		try {
			// The host comes from the zensaria.remoteHost system property and falls back to
			// "localhost" when ObjectValidator reports it empty.
			remoteHost = System.getProperty("zensaria.remoteHost");
			if (ObjectValidator.isEmpty(remoteHost)) {
				remoteHost = "localhost";
			}
			log.info(String
				.format("Connecting to Zensaria REST on %s:%s", new Object[] { remoteHost, Integer.valueOf(23423) }));

			waitForServer();
			setupConsoleSettings();
			zensariaView = new ZensariaFrameView();
			startLicenseCheckingThread();
			// applicationRepresentation was filled by the synchronous first update inside
			// startLicenseCheckingThread.
			displayNewVersionAvailableDialog(applicationRepresentation);
		} catch (Exception e) {
			log.error("Unexpected exception occured: " + e.getMessage(), e);
			exit();
		}
	}

	/**
	 * Applies settings loaded from the server: a missing language falls back to "en", and the
	 * update-check flag is copied as sent.
	 */
	private static void setupConsoleSettings() {
		ConsoleSettingsRepresentation consoleSettings = loadConsoleSettings();
		String preferredLanguage = consoleSettings.getLanguage();
		if (preferredLanguage == null) {
			preferredLanguage = "en";
		}
		checkForUpdates = consoleSettings.getCheckForUpdates();

		log.debug(String.format("Setting console locale to be: %s", new Object[] { preferredLanguage }));
		// Load text content for the preferred locale
		Messages.loadLocale(Language.getLocale(preferredLanguage));
	}

	/**
	 * The dialog appears only when update checks are on and the server reported a non-empty update
	 * version, which is passed into the "info_1" message.
	 */
	private static void displayNewVersionAvailableDialog(ApplicationRepresentation rep) {
		if ((rep != null) && (checkForUpdates)) {
			String newVersion = rep.getUpdateVersionAvailable();
			if (!ObjectValidator.isEmpty(newVersion)) {
				log.debug(String.format("Found a new version: %s", new Object[] { newVersion }));
				zensariaView.displayInfoDialog("info_1", new Object[] { newVersion });
			}
		}
	}

	/**
	 * On a ResourceException the error handler runs with exit true, so a connector failure ends
	 * the process; other errors show a dialog and return null. The proxy is released on both
	 * paths.
	 */
	private static ApplicationRepresentation readApplicationSettings() {
		log.debug("Reading application data");
		ApplicationResource res = RestletClient.getApplicationResource();
		try {
			ApplicationRepresentation rep = res.load();
			return rep;
		} catch (ResourceException e) {
			RestletClient.manageResourceException(e, ZensariaConsole.class, null, ((ClientProxy)res).getClientResource(), true);
		} finally {
			RestletClient.releaseClient(res);
		}
		return null;
	}

	public static void exit() {
		System.exit(0);
	}

	public static String getRemoteHost() {
		return remoteHost;
	}

	/**
	 * Shows the "error_1" dialog and then terminates the JVM, which runs the shutdown hook.
	 */
	public static void serverNotConnected() {
		SwingHelper.displayErrorDialog(null, true, "error_1", new Object[0]);
		exit();
	}

	public static void showConsole() {
		if (zensariaView != null) {
			zensariaView.showConsoleWindow();
		}
	}

	/**
	 * Called from the shutdown hook; zensariaView is still null if shutdown happens before the
	 * frame is built.
	 */
	public static void prepareForShutdown() {
		if (zensariaView != null) {
			zensariaView.getRepositoryView().stopLibraryCheckingThread();
		}
	}

	/**
	 * Polls every 500 ms until the service reports it has started, with no limit on attempts. A
	 * ResourceException stops the wait with a warning, and startup continues.
	 */
	private static void waitForServer() throws RemoteException {
		ServiceStatusResource res = RestletClient.getServiceStatusResource();
		try {
			ServiceStatusRepresentation rep = res.load();
			if (!rep.isServiceStarted()) {
				while (!rep.isServiceStarted()) {
					ThreadUtils.currentThreadSleep(500L);
					rep = res.load();
				}
			}
		} catch (ResourceException e) {
			log.warn("Cannot connect to the server to get DB initialization info");
		} finally {
			RestletClient.releaseClient(res);
		}
	}

	/**
	 * Exits when registration fails or "-stop" was given. Otherwise it listens for later launches:
	 * a close request exits this instance, and any other launch shows the console window.
	 */
	private static void checkForRunningInstances() {
		boolean stopRequested = (arguments.containsKey("stop"))
				&& (arguments.get("stop").equals(Boolean.valueOf(true)));
		if ((!ApplicationInstanceManager.registerInstance(stopRequested, null)) || (stopRequested)) {
			exit();
		}
		ApplicationInstanceManager.setApplicationInstanceListener(new ApplicationInstanceListener() {
			public void newInstanceCreated(boolean closeRequest, String zensariaURI) {
				if (closeRequest) {
					ZensariaConsole.exit();
				} else
					ZensariaConsole.showConsole();
			}
		});
	}

	/**
	 * The match ignores case, so "-STOP" also counts; every other argument is ignored.
	 */
	private static void parseArguments(String[] args) {
		for (String arg : args)
			if (arg.toLowerCase().equals("-stop"))
				arguments.put("stop", Boolean.valueOf(true));
	}

	/**
	 * Removes every handler from the java.util.logging root logger, then installs the SLF4J bridge
	 * so JUL records reach slf4j alone.
	 */
	protected static void redirectLegacyLoggingToSlf4j() {
		java.util.logging.Logger rootLogger = LogManager.getLogManager().getLogger("");
		Handler[] handlers = rootLogger.getHandlers();
		for (int i = 0; i < handlers.length; i++) {
			rootLogger.removeHandler(handlers[i]);
		}
		SLF4JBridgeHandler.install();
	}

	protected static void addShutdownHooks() {
		Runtime.getRuntime().addShutdownHook(new ShutdownHook());
	}

	private static ConsoleSettingsRepresentation loadConsoleSettings() {
		log.debug("Retrieving console settings");
		ConsoleSettingsResource res = RestletClient.getConsoleSettingsResource();
		try {
			return res.load();
		} catch (ResourceException e) {
			RestletClient.manageResourceException(e, ZensariaConsole.class, null, ((ClientProxy)res).getClientResource(), true);
		} finally {
			RestletClient.releaseClient(res);
		}
		return null;
	}

	/**
	 * The first update runs on the calling thread; repeats start one hour later and then run every
	 * 3600 seconds.
	 */
	private static void startLicenseCheckingThread() {
		updateLicense();
		Runnable checker = new Runnable() {
			public void run() {
				ZensariaConsole.updateLicense();
			}
		};
		licenseCheckerScheduler.scheduleAtFixedRate(checker, 3600L, 3600L, TimeUnit.SECONDS);
	}

	/**
	 * editionChanged is true only when earlier data existed and its edition differs from the new
	 * one, so the first call never reports a change.
	 */
	private static void updateLicense() {
		LicensingManager.ZensariaEdition currentEdition = applicationRepresentation != null ? applicationRepresentation
				.getEdition() : null;
		applicationRepresentation = readApplicationSettings();
		boolean editionChanged = (currentEdition != null)
				&& (currentEdition != applicationRepresentation.getEdition());

		zensariaView.onApplicationDataUpdate(applicationRepresentation, editionChanged);
	}

	public static boolean isProEdition() {
		return applicationRepresentation.getEdition() == LicensingManager.ZensariaEdition.PRO;
	}

	/**
	 * Runs when the JVM exits, including through exit(); shutdownNow interrupts a license refresh
	 * that is in progress.
	 */
	private static class ShutdownHook extends Thread {
		public void run() {
			ZensariaConsole.licenseCheckerScheduler.shutdownNow();
			ZensariaConsole.prepareForShutdown();
			ApplicationInstanceManager.stopInstance();
			ZensariaConsole.log.info("Leaving Zensaria Console");
		}
	}
}
