/*
 * Runs the packaged server end to end from a JUnit class whose tests share static state: the child
 * process, its log file and the temporary folder. startServer prepares an update feed over HTTP
 * and an edited settings file, launches MediaServer.main through launch, and blocks in await until
 * the log and the REST API both show the service running. The later tests depend on the earlier
 * ones: t4 ends the process that startServer started, and t5 reassigns server and serverLog so
 * that log() and await watch the relaunched instance. Every check goes through rest() or the
 * redirected console output.
 */
package org.zensaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;

/**
 * The server as a user runs it: MediaServer.main in a child JVM on a fresh home folder, bound to
 * 127.0.0.1, with update_url pointing at an XML served by this test (a folder holding an edited
 * zensaria.properties goes first on the class path). The methods run in name order: start, a
 * second start, -stop, then a restart on the same home folder.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MediaServerStartTest {

	/**
	 * These ports are fixed, so before each launch the test waits until none of them is held, for
	 * instance by a server that is still ending or by another test run.
	 */
	private static final int[] SERVER_PORTS = { 23422, 23423, 23424, ApplicationInstanceManager.SINGLE_INSTANCE_NETWORK_SOCKET };

	private static File dir;
	private static HttpServer updateServer;
	private static Process server;
	private static File serverLog;

	@BeforeClass
	public static void startServer() throws Exception {
		dir = Files.createTempDirectory("zensaria-start").toFile();
		// The child JVM gets its home folder from -Dzensaria.home in launch; this sets the same
		// path in the test JVM.
		System.setProperty("zensaria.home", new File(dir, "home").getPath());

		// Port 0 lets the system choose a free port, and the chosen port is written into
		// update_url below.
		updateServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		updateServer.createContext("/zensaria-version.xml", exchange -> {
			// The version must be higher than the running one; t2 waits for exactly this string.
			byte[] body = "<update><version>99.0.0</version></update>".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/xml");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		updateServer.start();
		File conf = new File(dir, "conf");
		conf.mkdirs();
		// ISO-8859-1 is the encoding Properties files use, so the text is written back with its
		// bytes unchanged.
		String settings = new String(MediaServerStartTest.class.getResourceAsStream("/zensaria.properties").readAllBytes(),
				StandardCharsets.ISO_8859_1);
		// (?m) makes ^ and $ match at each line, so only the update_url line is replaced; if there
		// is no such line the text stays as it was.
		settings = settings.replaceFirst("(?m)^update_url=.*$",
				"update_url=http://127.0.0.1:" + updateServer.getAddress().getPort() + "/zensaria-version.xml");
		// launch puts the conf folder first on the child's class path, so this file is found
		// before the bundled /zensaria.properties.
		Files.write(new File(conf, "zensaria.properties").toPath(), settings.getBytes(StandardCharsets.ISO_8859_1));

		TestPorts.waitForFreePorts(SERVER_PORTS);
		serverLog = new File(dir, "server.log");
		server = launch(serverLog);
		// rest() throws IOException until the REST server accepts connections, and await counts
		// that as not yet done.
		await("the service to start", 90, () -> log().contains("REST server listening on port 23423")
				&& rest("GET", "service-status", null).contains("<serviceStarted>true</serviceStarted>"));
	}

	@AfterClass
	public static void stopAll() throws Exception {
		// destroy() asks for a normal termination, which lets the shutdown hooks run;
		// destroyForcibly follows only if the process is still alive after 30 seconds.
		if (server != null && server.isAlive()) {
			server.destroy();
			if (!server.waitFor(30, TimeUnit.SECONDS)) {
				server.destroyForcibly();
			}
		}
		if (updateServer != null) {
			updateServer.stop(0);
		}
	}

	@Test
	public void t1_startReportsServicesAndTheLibraryThreadsScanASharedFolder() throws Exception {
		Properties settings = new Properties();
		settings.load(MediaServerStartTest.class.getResourceAsStream("/zensaria.properties"));
		String log = log();
		// The version comes from the unedited resource on the test's own class path.
		assertTrue(log.contains("Zensaria DLNA media streaming server v " + settings.getProperty("version")));
		assertTrue(log.contains("License: FREE"));
		assertFalse("ffmpeg must be found", log.contains("FFMPEG not found"));
		assertTrue(log.contains("REST server listening on port 23424"));
		assertTrue(log.contains("WebServer starting on port 23422"));
		assertTrue(log.contains("Starting DiscoverySSDPMessageListener using interface lo and address 127.0.0.1"));

		File media = new File(dir, "media");
		media.mkdirs();
		// ffmpeg must be on the PATH; lavfi generates a one-second sine tone, so no media file is
		// needed.
		Process ffmpeg = new ProcessBuilder("ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi", "-i", "sine=duration=1",
				new File(media, "tone.mp3").getPath()).inheritIO().start();
		assertTrue(ffmpeg.waitFor(30, TimeUnit.SECONDS) && ffmpeg.exitValue() == 0);
		String repository = "<repository><sharedFolders><sharedFolder><folderPath>" + media.getPath() + "</folderPath>"
				+ "<supportedFileTypes><fileType>AUDIO</fileType></supportedFileTypes>"
				+ "<descriptiveMetadataSupported>false</descriptiveMetadataSupported><scanForUpdates>true</scanForUpdates>"
				+ "</sharedFolder></sharedFolders></repository>";
		// The PUT replaces the stored repositories with this single shared folder for AUDIO files.
		rest("PUT", "repository", repository);
		assertTrue(rest("GET", "repository", null).contains("<folderPath>" + media.getPath() + "</folderPath>"));

		// saving the repositories restarts the library threads at once
		await("the shared file to be added", 60,
				() -> rest("GET", "library-status", null).contains("<lastAddedFileName>tone.mp3</lastAddedFileName>"));
	}

	@Test
	public void t2_aNewerVersionNamedByUpdateUrlIsReported() throws Exception {
		await("the update check", 30,
				() -> rest("GET", "application", null).contains("<updateVersionAvailable>99.0.0</updateVersionAvailable>"));
	}

	@Test
	public void t3_secondStartNotifiesTheRunningInstanceAndExits() throws Exception {
		File secondLog = new File(dir, "second.log");
		Process second = launch(secondLog);
		// The second start must notice the running instance and end on its own with exit code 0.
		assertTrue("the second start must exit", second.waitFor(30, TimeUnit.SECONDS));
		assertEquals(0, second.exitValue());
		assertTrue(read(secondLog).contains("instance is already running"));
		await("the running server to log the new instance", 10,
				() -> log().contains("[Instance checker] INFO org.zensaria.MediaServer - Zensaria server instance is already running"));
		assertTrue(server.isAlive());
	}

	@Test
	public void t4_stopArgumentEndsTheRunningServerThroughItsShutdownHook() throws Exception {
		Process stop = launch(new File(dir, "stop.log"), "-stop");
		assertTrue("the -stop start must exit", stop.waitFor(30, TimeUnit.SECONDS));
		// -stop only signals the server; the shutdown is confirmed by the first process ending,
		// and the log lines below come from its hooks.
		assertTrue("the running server must end", server.waitFor(60, TimeUnit.SECONDS));

		String log = log();
		assertTrue(log.contains("WebServer shutting down"));
		assertTrue(log.contains("Multicasting SSDP byebye"));
		assertTrue(log.contains("Shutting down database"));
		// derby.log is written in the home folder given by zensaria.home.
		assertTrue(read(new File(dir, "home/derby.log")).contains("Shutting down instance"));
	}

	@Test
	public void t5_onARestartTheLibraryThreadsScanTheSharedFolderAfterTheDelay() throws Exception {
		// nothing but MediaServer.main starts the library threads now: no repository is saved
		Files.copy(new File(dir, "media/tone.mp3").toPath(), new File(dir, "media/tone2.mp3").toPath());
		// The ports of the stopped server may still be held briefly; the relaunch would fail to
		// bind them.
		TestPorts.waitForFreePorts(SERVER_PORTS);
		// A new log file keeps log() from matching lines that the first run wrote.
		serverLog = new File(dir, "restart.log");
		server = launch(serverLog);
		await("the service to start", 90, () -> log().contains("REST server listening on port 23423")
				&& rest("GET", "service-status", null).contains("<serviceStarted>true</serviceStarted>"));
		// Time is counted from the moment the service is up, so the more than 15 seconds asserted
		// below are a delay before the library threads scan, not start-up time.
		long started = System.currentTimeMillis();
		await("the new file to be added", 60,
				() -> rest("GET", "library-status", null).contains("<lastAddedFileName>tone2.mp3</lastAddedFileName>"));
		assertTrue(System.currentTimeMillis() - started > 15_000);
	}

	private static Process launch(File output, String... args) throws IOException {
		// The child uses the same Java installation and class path as the test, with stdout and
		// stderr merged into one file; extra arguments follow the main class name.
		List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-Dzensaria.home=" + new File(dir, "home"), "-Dzensaria.boundAddr=127.0.0.1",
				"-Dorg.slf4j.simpleLogger.log.org.zensaria.upnp.discovery.DiscoveryAdvertisementNotifier=debug", "-cp",
				new File(dir, "conf") + File.pathSeparator + System.getProperty("java.class.path"), "org.zensaria.MediaServer"));
		command.addAll(Arrays.asList(args));
		return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output).start();
	}

	private static String rest(String method, String path, String xml) throws IOException {
		// The REST port is fixed at 23423, the one whose listening line startServer waits for.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:23423/rest/" + path).openConnection();
		c.setRequestMethod(method);
		c.setConnectTimeout(5000);
		c.setReadTimeout(30000);
		if (xml != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/xml");
			try (OutputStream out = c.getOutputStream()) {
				out.write(xml.getBytes(StandardCharsets.UTF_8));
			}
		}
		// getInputStream throws IOException for an error status, so await treats an error response
		// like a server that is not up yet.
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String log() throws IOException {
		return read(serverLog);
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private interface Check {
		boolean holds() throws Exception;
	}

	private static void await(String what, int seconds, Check check) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			// Checking on every round makes a crashed server fail at once with a clear message
			// instead of running until the timeout.
			assertTrue("the server ended while waiting for " + what, server.isAlive());
			try {
				if (check.holds()) {
					return;
				}
			} catch (IOException notYet) {
			}
			// The condition is polled every half second until the deadline, which gives at most
			// seconds * 2 tries.
			Thread.sleep(500);
		}
		fail("timed out waiting for " + what);
	}
}
