/*
 * Boots and runs the media server from main: it handles the -stop argument and the single-instance
 * check, routes java.util.logging into SLF4J, logs environment and license details, then brings up
 * the REST server, database schema, device, profiles and plugin and update threads before starting
 * the web server and discovery. All state lives in static fields shared by main, startServer,
 * stopServer and the shutdown hook. startServer and stopServer check the status first, so a
 * repeated call does nothing. The shutdown hook stops background threads, the server, discovery,
 * the instance registration and the database when the JVM ends.
 */
package org.zensaria;

import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogManager;

import org.zensaria.db.DatabaseManager;
import org.zensaria.delivery.resource.VideoDeliveryEngine;
import org.zensaria.external.DCRawWrapper;
import org.zensaria.external.FFMPEGWrapper;
import org.zensaria.library.local.LibraryManager;
import org.zensaria.library.online.OnlineLibraryManager;
import org.zensaria.library.search.SearchManager;
import org.zensaria.licensing.LicensingManager;
import org.zensaria.licensing.ZensariaLicense;
import org.zensaria.profile.ProfileManager;
import org.zensaria.renderer.RendererManager;
import org.zensaria.restlet.RestletServer;
import org.zensaria.update.DBSchemaUpdateExecutor;
import org.zensaria.update.UpdateChecker;
import org.zensaria.upnp.Device;
import org.zensaria.upnp.discovery.DiscoveryManager;
import org.zensaria.upnp.service.contentdirectory.rest.access.PortMapper;
import org.zensaria.upnp.service.contentdirectory.rest.resources.server.LoginServerResource;
import org.zensaria.upnp.webserver.WebServer;
import org.zensaria.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.bridge.SLF4JBridgeHandler;

public class MediaServer {
    private static final Logger log = LoggerFactory.getLogger(MediaServer.class);
    private static DiscoveryManager discoveryManager;
    /**
     * Goes from STOPPED to INITIALIZING to STARTED in startServer, and back to STOPPED in
     * stopServer.
     */
    private static UPnPServerStatus status = UPnPServerStatus.STOPPED;
    /**
     * Parsed command-line flags; parseArguments only ever stores the key stop, with Boolean true.
     */
    private static Map<String, Object> arguments = new HashMap();

    /**
     * Both values come from zensaria.properties at class load and are null when the file or the
     * key is absent.
     */
    public static String VERSION = ApplicationSettings.getStringProperty("version");

    public static final String CHANGESET = ApplicationSettings.getStringProperty("changeset");

    private static final String ARGUMENT_STOP = "stop";
    /**
     * The thread that ran main; exit interrupts it so that a pending startup sleep ends early.
     */
    private static Thread serverThread;
    /**
     * True from class load until notifyEndInitialization runs after startServer; it stays true if
     * main ends through the RuntimeException handler.
     */
    private static boolean serviceInitializationInProcess = true;

    public static void main(String[] args) {
        serverThread = Thread.currentThread();
        try {
            // Arguments are parsed first because checkForRunningInstances reads the stop flag from
            // them.
            parseArguments(args);

            // Runs before any other setup, so a stop request or a rejected registration ends the
            // JVM before the database or network is touched.
            checkForRunningInstances();

            redirectLegacyLoggingToSlf4j();

            printInformation();

            RestletServer.runServer();

            DBSchemaUpdateExecutor.updateDBSchema();

            printLicenseInformation();

            Device.getInstance();

            ProfileManager.loadProfiles();

            OnlineLibraryManager.getInstance().startPluginCompilerThread();

            UpdateChecker.startCheckerThread();

            // The hook is added only at this point, so an exit during any earlier step, including
            // the instance check, runs none of its cleanup.
            addShutdownHooks();

            if (!FFMPEGWrapper.ffmpegPresent()) {
                log.error("FFMPEG not found. Zensaria will not work properly.");
            }
            if (!DCRawWrapper.dcrawPresent()) {
                log.warn("DCRAW not found. Support for raw image files will be missing.");
            }

            // Transcoding cleanup runs here at startup and again as the last step of the shutdown
            // hook.
            VideoDeliveryEngine.cleanupTranscodingEngine();

            PortMapper.getInstance().resetPortMapping();

            startServer();

            // Cleared here, before the delay, so initialization counts as finished while the four
            // library threads are still pending.
            notifyEndInitialization();

            // background library threads start after a fixed delay
            try {
                // The delay is 20000 ms; if exit interrupts this sleep, the InterruptedException
                // is swallowed and none of the four library threads start.
                Thread.sleep(20000L);
                OnlineLibraryManager.getInstance().startFeedUpdaterThread();
                LibraryManager.getInstance().startLibraryAdditionsCheckerThread();
                LibraryManager.getInstance().startLibraryUpdatesCheckerThread();
                LibraryManager.getInstance().startPlaylistMaintainerThread();
            } catch (InterruptedException e) {
            }
        } catch (RuntimeException e) {
            // Only RuntimeException is caught here; any such failure in a startup step is logged
            // and then ends the JVM through exit.
            log.error(String.format("An unexpected error occured. Ending the application. Message: %s", new Object[] { e
                    .getMessage() }), e);
            exit();
        }
    }

    public static UPnPServerStatus getStatus() {
        return status;
    }

    public static boolean isServiceInitializationInProcess() {
        return serviceInitializationInProcess;
    }

    /**
     * Interrupts the main thread first to cut short its startup sleep, then calls System.exit(0),
     * which runs the ShutdownHook if it is registered; the status code is 0 even after an error.
     */
    public static void exit() {
        serverThread.interrupt();

        System.exit(0);
    }

    /**
     * Does nothing unless the status is STOPPED. The web server must start first; if it throws
     * IOException, exit ends the JVM, so discovery is never initialized. The bound IP address is
     * refreshed before DiscoveryManager is initialized and the device announced, and renderers are
     * searched for last. The status becomes STARTED only after all of these return.
     */
    public static void startServer() {
        if (status == UPnPServerStatus.STOPPED) {
            status = UPnPServerStatus.INITIALIZING;
            try {
                WebServer.start(WebServer.WEBSERVER_PORT);
            } catch (IOException e) {
                log.error("Cannot start web server, exiting", e);
                exit();
            }
            Device.getInstance().refreshBoundIPAddress();
            discoveryManager = DiscoveryManager.instance();
            discoveryManager.initialize();
            discoveryManager.deviceAvailable();


            RendererManager.getInstance().searchForActiveRenderers();

            status = UPnPServerStatus.STARTED;
        }
    }

    /**
     * Does nothing when already STOPPED. If WebServer.stop throws IOException, the method returns
     * with the status unchanged and discovery not told, so a later call tries the stop again.
     * Otherwise discovery is told the device is unavailable, if startServer ever created it, and
     * the status becomes STOPPED.
     */
    public static void stopServer() {
        if (status != UPnPServerStatus.STOPPED) {
            try {
                WebServer.stop();
            } catch (IOException e) {
                log.error("cannot stop web server");
                return;
            }
            if (discoveryManager != null) {
                discoveryManager.deviceUnavailable(true);
            }

            status = UPnPServerStatus.STOPPED;
        }
    }

    protected static void addShutdownHooks() {
        Runtime.getRuntime().addShutdownHook(new ShutdownHook());
    }

    /**
     * Removes every handler on the JUL root logger before installing the bridge, so JUL records
     * reach SLF4J only and are not printed a second time by the default console handler.
     */
    protected static void redirectLegacyLoggingToSlf4j() {
        java.util.logging.Logger rootLogger = LogManager.getLogManager().getLogger("");
        Handler[] handlers = rootLogger.getHandlers();
        for (int i = 0; i < handlers.length; i++) {
            rootLogger.removeHandler(handlers[i]);
        }
        SLF4JBridgeHandler.install();
    }

    private static void printInformation() {
        log.info("------------------------------------------------------------------------");
        log.info("Zensaria DLNA media streaming server v " + VERSION + " (rev. " + CHANGESET + ")");
        log.info("Jan Novak 2009-2014");
        log.info("http://www.mediaserver.example");
        log.info("");
        log.info("Java " + System.getProperty("java.version") + "-" + System.getProperty("java.vendor"));
        log.info("OS " + System.getProperty("os.name") + " " + System.getProperty("os.arch") + " " +
                System.getProperty("os.version"));
        log.info("File encoding: " + Charset.defaultCharset().displayName());
        log.info("Headless mode enabled: " + GraphicsEnvironment.isHeadless());
        log.info("User: " + System.getProperty("user.name"));
        log.info("User home dir: " + System.getProperty("user.home"));
        log.info("Temp dir: " + System.getProperty("java.io.tmpdir"));
        log.info("------------------------------------------------------------------------");
    }

    /**
     * Always logs the edition; the license type and id are appended only for the PRO edition.
     */
    private static void printLicenseInformation() {
        ZensariaLicense lic = LicensingManager.getInstance().getLicense();
        String licenseInfo = lic.getEdition().toString();
        if (lic.getEdition() == LicensingManager.ZensariaEdition.PRO) {
            licenseInfo = licenseInfo + String.format(" (%s, id: %s)", new Object[] { lic.getType(), lic.getId() });
        }
        log.info("------------------------------------------------------------------------");
        log.info("License: " + licenseInfo);
        log.info("------------------------------------------------------------------------");
    }

    /**
     * stopRequested is true only when -stop was given. Startup ends if registerInstance returns
     * false, and a stop run always ends right after registering. Otherwise the listener installed
     * here handles later instances: a close request exits this process, and any other arrival is
     * only logged.
     */
    private static void checkForRunningInstances() {
        boolean stopRequested = (arguments.containsKey("stop")) && (arguments.get("stop").equals(Boolean.TRUE));
        if ((!ApplicationInstanceManager.registerInstance(stopRequested)) || (stopRequested)) {
            exit();
        }
        ApplicationInstanceManager.setApplicationInstanceListener(new ApplicationInstanceListener() {
            public void newInstanceCreated(boolean closeRequest) {
                if (closeRequest)
                    MediaServer.exit();
                else
                    MediaServer.log.info("Zensaria server instance is already running");
            }
        });
    }

    /**
     * Each argument is lowercased and compared with -stop; anything else is ignored. The flag is
     * stored under the key stop, which checkForRunningInstances reads.
     */
    private static void parseArguments(String[] args) {
        for (final String arg : args) {
            if (StringUtils.localeSafeToLowercase(arg).equals("-stop")) {
                arguments.put("stop", Boolean.valueOf(true));
            }
        }
    }

    private static void notifyEndInitialization() {
        serviceInitializationInProcess = false;
    }

    /**
     * Registered by addShutdownHooks and run by the JVM on System.exit or normal termination.
     * Background threads, caches, the token cache and the lease renewer stop before the port
     * mapping is removed and the search engine is closed. The server and discovery are shut down
     * next, then the instance registration and the database, with transcoding cleanup as the last
     * step.
     */
    private static class ShutdownHook extends Thread {
        public void run() {
            LibraryManager.getInstance().stopLibraryAdditionsCheckerThread();
            LibraryManager.getInstance().stopLibraryUpdatesCheckerThread();
            OnlineLibraryManager.getInstance().stopFeedUpdaterThread();
            OnlineLibraryManager.getInstance().stopPluginCompilerThread();
            OnlineLibraryManager.getInstance().shutdownCaches();
            LoginServerResource.shutdownTokenCache();
            PortMapper.getInstance().shutdownLeaseRenewer();
            PortMapper.getInstance().removePortMapping();

            SearchManager.getInstance().closeSearchEngine();

            MediaServer.stopServer();
            // discoveryManager is still null if the JVM ends before startServer reached discovery.
            if (MediaServer.discoveryManager != null) {
                MediaServer.discoveryManager.shutDown();
            }

            ApplicationInstanceManager.stopInstance();

            DatabaseManager.stopDatabase();

            VideoDeliveryEngine.cleanupTranscodingEngine();
        }
    }
}
