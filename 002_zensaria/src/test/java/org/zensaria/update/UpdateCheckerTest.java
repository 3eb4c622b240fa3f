package org.zensaria.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.zensaria.ApplicationSettings;
import org.zensaria.MediaServer;

import com.sun.net.httpserver.HttpServer;

/**
 * The update check: the version comparison of UpdateChecker, and UpdateCheckerThread reading the
 * update XML from update_url, here an XML served on 127.0.0.1.
 */
public class UpdateCheckerTest {

	private static HttpServer server;
	private static volatile String servedVersion;

	@BeforeClass
	public static void serveUpdateXml() throws Exception {
		System.setProperty("zensaria.home", Files.createTempDirectory("zensaria-update").toString());
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/zensaria-version.xml", exchange -> {
			byte[] body = ("<update><version>" + servedVersion + "</version></update>").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/xml");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		// UpdateCheckerThread reads update_url once, when it loads, so the setting is made first.
		ApplicationSettings.getProperties().setProperty("update_url",
				"http://127.0.0.1:" + server.getAddress().getPort() + "/zensaria-version.xml");
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	private static String check(String offered, String current) {
		String xml = "<update><version>" + offered + "</version></update>";
		return UpdateChecker.checkForUpdate(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), current);
	}

	@Test
	public void versionsCompareNumberByNumber() {
		assertEquals("1.10.0", check("1.10.0", "1.9.2"));
		assertEquals("1.0.1", check("1.0.1", "1.0"));
		assertNull(check("1.0", "1.0.1"));
		// only the leading digits of a part count, so a snapshot equals its release
		assertNull(check("1.0.0", "1.0.0-SNAPSHOT"));
	}

	@Test
	public void onlyANewerServedVersionIsReportedAndAnUnreachableUrlIsOnlyLogged() {
		servedVersion = "99.0.0";
		new UpdateCheckerThread().run();
		assertEquals("99.0.0", UpdateChecker.getNewAvailableVersion());

		servedVersion = MediaServer.VERSION;
		new UpdateCheckerThread().run();
		assertNull(UpdateChecker.getNewAvailableVersion());

		// nothing listens any more: the check returns without throwing and reports nothing
		server.stop(0);
		new UpdateCheckerThread().run();
		assertNull(UpdateChecker.getNewAvailableVersion());
	}
}
