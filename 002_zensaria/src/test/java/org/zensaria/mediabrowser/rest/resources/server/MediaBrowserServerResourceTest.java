package org.zensaria.mediabrowser.rest.resources.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.zensaria.TestPorts.waitForFreePorts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.zensaria.restlet.RestletServer;

/**
 * The media browser's files on port 23424, over real HTTP, as RestletServer attaches
 * MediaBrowserServerResource.
 */
public class MediaBrowserServerResourceTest {

	private static final String BASE = "http://127.0.0.1:23424";

	@BeforeClass
	public static void startServer() throws Exception {
		String home = Files.createTempDirectory("mediabrowser").toString();
		System.setProperty("zensaria.home", home);
		System.setProperty("dbURL", "jdbc:derby:" + home + "/db;create=true");
		waitForFreePorts(23423, 23424);
		// The servers have no stop; they end with this test JVM.
		RestletServer.runServer();
	}

	@Test
	public void redirectsToSlashAndServesIndexPage() throws Exception {
		HttpURLConnection bare = get("/mediabrowser");
		assertEquals(307, bare.getResponseCode());
		assertEquals("/mediabrowser/", bare.getHeaderField("Location"));

		HttpURLConnection index = get("/mediabrowser/");
		assertEquals(200, index.getResponseCode());
		assertTrue(index.getContentType(), index.getContentType().startsWith("text/html"));
		assertArrayEquals(classpathFile("index.html"), body(index));
	}

	@Test
	public void servesStylesheetOfThePage() throws Exception {
		HttpURLConnection css = get("/mediabrowser/css/a.css");
		assertEquals(200, css.getResponseCode());
		assertTrue(css.getContentType(), css.getContentType().startsWith("text/css"));
		assertArrayEquals(classpathFile("css/a.css"), body(css));
	}

	@Test
	public void pathsLeavingTheFolderOrMissingGive404() throws Exception {
		// zensaria.properties sits three folders up from /org/zensaria/mediabrowser; the encoded
		// form is checked after decoding
		assertEquals(404, get("/mediabrowser/../../../zensaria.properties").getResponseCode());
		assertEquals(404, get("/mediabrowser/%2e%2e/%2E%2E/%2e%2e/zensaria.properties").getResponseCode());
		assertEquals(404, get("/mediabrowser/missing.html").getResponseCode());
	}

	private static byte[] classpathFile(String name) throws IOException {
		try (InputStream in = MediaBrowserServerResource.class.getResourceAsStream("/org/zensaria/mediabrowser/" + name)) {
			return in.readAllBytes();
		}
	}

	private static HttpURLConnection get(String path) throws IOException {
		// java.net.URL keeps "..", and "%2e" undecoded, in the path it sends
		HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
		c.setInstanceFollowRedirects(false);
		return c;
	}

	private static byte[] body(HttpURLConnection c) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			in.transferTo(out);
		}
		return out.toByteArray();
	}
}
