package org.zensaria.upnp.service.contentdirectory.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.zensaria.TestPorts.waitForFreePorts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.zensaria.MediaServer;
import org.zensaria.delivery.CDSUrlParameters;
import org.zensaria.profile.ProfileManager;
import org.zensaria.restlet.RestletServer;
import org.zensaria.update.DBSchemaUpdateExecutor;

/**
 * The remote API on port 23424 (/cds) and the remote-access part of the console API on 23423,
 * over real HTTP, on a fresh server home in the FREE edition and with no router on the network.
 */
public class RemoteApiTest {

	private static final String CDS = "http://127.0.0.1:23424/cds";
	private static final String API = "http://127.0.0.1:23423/rest";

	@BeforeClass
	public static void startServer() throws Exception {
		String home = Files.createTempDirectory("cdsrest").toString();
		System.setProperty("zensaria.home", home);
		System.setProperty("dbURL", "jdbc:derby:" + home + "/db;create=true");
		System.setProperty("zensaria.boundAddr", "127.0.0.1");
		// Outgoing HTTP(S) (external address look-up, port check site) goes to a closed loopback
		// port, so the tests stay off the internet; loopback itself is never proxied.
		int closedPort;
		try (ServerSocket s = new ServerSocket(0)) {
			closedPort = s.getLocalPort();
		}
		for (String scheme : new String[] { "http", "https" }) {
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", String.valueOf(closedPort));
		}
		waitForFreePorts(23422, 23423, 23424);
		// the order of MediaServer.main: /cds refuses every call until the UPnP server is started
		RestletServer.runServer();
		DBSchemaUpdateExecutor.updateDBSchema();
		ProfileManager.loadProfiles();
		MediaServer.startServer();
	}

	@AfterClass
	public static void stopServer() {
		// The REST servers have no stop; they end with this test JVM.
		MediaServer.stopServer();
	}

	@Test
	public void pingAndApplicationAnswer() throws Exception {
		Answer ping = call("GET", CDS + "/ping", null, null);
		assertEquals(200, ping.status);
		assertEquals("<result/>", ping.body.trim());

		Answer application = call("GET", CDS + "/application", null, null);
		assertEquals(200, application.status);
		assertTrue(application.body, application.body.contains("<edition>FREE</edition>"));
	}

	@Test
	public void proOnlyRoutesRefuseInFreeEdition() throws Exception {
		// login and the player key: 403 even with a password
		String basic = "Basic " + Base64.getEncoder().encodeToString("user:secret".getBytes(StandardCharsets.UTF_8));
		assertRefused(403, call("POST", CDS + "/login", basic, ""));
		assertRefused(403, call("GET", CDS + "/fp", null, null));

		// the token-guarded routes: 401 without a token, 403 with a valid one (the shared token of
		// generated media URLs)
		String[] guarded = { "GET /browse/1/0/BrowseDirectChildren/all/0/10", "GET /search/1/video/term/0/10", "GET /resource/V-1?profile=1",
				"POST /logout" };
		for (String route : guarded) {
			String method = route.substring(0, route.indexOf(' '));
			String url = CDS + route.substring(route.indexOf(' ') + 1);
			assertRefused(401, call(method, url, null, method.equals("POST") ? "" : null));
			String withToken = url + (url.contains("?") ? "&" : "?") + "authToken=" + CDSUrlParameters.getSharedSecurityToken();
			assertRefused(403, call(method, withToken, null, method.equals("POST") ? "" : null));
		}
	}

	@Test
	public void consoleApiAndRemoteApiStayOnTheirPorts() throws Exception {
		assertEquals(200, call("GET", API + "/ping", null, null).status);
		assertEquals(404, call("GET", "http://127.0.0.1:23424/rest/ping", null, null).status);
		assertEquals(404, call("GET", "http://127.0.0.1:23424/rest/remote-access", null, null).status);
		assertEquals(404, call("GET", "http://127.0.0.1:23423/cds/ping", null, null).status);
	}

	@Test
	public void remoteAccessWithNoRouter() throws Exception {
		// port check: no external address and no way out, so "cannot be checked" (605) with 200
		Answer check = call("POST", API + "/action", null, "<action><name>checkPortMapping</name></action>");
		assertEquals(200, check.status);
		assertEquals("<result><errorCode>605</errorCode></result>", check.body.replaceAll(">\\s+<", "><").trim());

		Answer load = call("GET", API + "/remote-access", null, null);
		assertEquals(200, load.status);
		assertTrue(load.body, load.body.startsWith("<remoteAccess>"));

		// a save with port mapping on is refused in FREE and changes nothing
		String save = "<remoteAccess><remoteUserPassword>secret</remoteUserPassword><preferredRemoteDeliveryQuality>LOW</preferredRemoteDeliveryQuality>"
				+ "<portMappingEnabled>true</portMappingEnabled><externalAddress>example.org</externalAddress></remoteAccess>";
		assertRefused(403, call("PUT", API + "/remote-access", null, save));
		assertEquals(load.body, call("GET", API + "/remote-access", null, null).body);
	}

	private static void assertRefused(int status, Answer answer) {
		assertEquals(answer.body, status, answer.status);
		assertEquals("<result/>", answer.body.trim());
	}

	private static class Answer {
		int status;
		String body;
	}

	private static Answer call(String method, String url, String authorization, String xmlBody) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		c.setRequestProperty("Accept", "application/xml");
		if (authorization != null) {
			c.setRequestProperty("Authorization", authorization);
		}
		if (xmlBody != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/xml");
			try (OutputStream out = c.getOutputStream()) {
				out.write(xmlBody.getBytes(StandardCharsets.UTF_8));
			}
		}
		Answer answer = new Answer();
		answer.status = c.getResponseCode();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = answer.status < 400 ? c.getInputStream() : c.getErrorStream()) {
			if (in != null) {
				in.transferTo(body);
			}
		}
		answer.body = body.toString(StandardCharsets.UTF_8);
		return answer;
	}
}
