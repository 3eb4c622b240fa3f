package org.zensaria.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.zensaria.db.DatabaseManager;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.renderer.RendererManager;
import org.zensaria.renderer.entities.Renderer;
import org.zensaria.update.DBSchemaUpdateExecutor;

import com.sun.net.httpserver.HttpServer;

/**
 * Profiles loaded from /profiles.xml as MediaServer loads them, and renderers identified by
 * RendererManager from what they tell about themselves: the device description fetched after an
 * SSDP answer, or the headers of a request for the server's description.
 */
public class ProfileManagerTest {

	private static HttpServer descriptions;

	@BeforeClass
	public static void setUp() throws Exception {
		File home = Files.createTempDirectory("profile-test").toFile();
		System.setProperty("zensaria.home", home.getPath());
		System.setProperty("dbURL", "jdbc:derby:" + home.getPath() + "/db;create=true");
		DBSchemaUpdateExecutor.updateDBSchema();
		ProfileManager.loadProfiles();
		// renderers' device descriptions, served as a renderer serves them
		descriptions = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		descriptions.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String xml = path.equals("/samsung.xml") ? description("urn:schemas-upnp-org:device-1-0", "[TV] Living room", "UE40", "Samsung Electronics")
					: description(null, "Media box", "Xbox 360", "Microsoft Corporation");
			if (path.equals("/unknown.xml")) {
				xml = description(null, "Kitchen radio", "R1", "Radio Works");
			}
			byte[] body = xml.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=\"utf-8\"");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		descriptions.start();
	}

	@AfterClass
	public static void tearDown() {
		descriptions.stop(0);
		DatabaseManager.stopDatabase();
	}

	/** A renderer answering SSDP is stored with the profile its description (or SERVER header) matches, an unknown one with "1". */
	@Test
	public void rendererIdentifiedByDescription() throws Exception {
		String base = "http://127.0.0.1:" + descriptions.getAddress().getPort();
		RendererManager renderers = RendererManager.getInstance();
		renderers.rendererAvailable("uuid:samsung", "127.0.0.2", 1800, base + "/samsung.xml", "Linux/2.6 UPnP/1.0");
		renderers.rendererAvailable("uuid:xbox", "127.0.0.3", 1800, base + "/xbox.xml", "Xbox UPnP/1.0");
		renderers.rendererAvailable("uuid:pv", "127.0.0.4", 1800, base + "/unknown.xml", "Android UPnP/1.0 PacketVideo/1.0");
		renderers.rendererAvailable("uuid:radio", "127.0.0.5", 1800, base + "/unknown.xml", "Linux UPnP/1.0");
		assertEquals("2", profileOf("127.0.0.2"));
		assertEquals("6", profileOf("127.0.0.3"));
		assertEquals("5", profileOf("127.0.0.4"));
		assertEquals("1", profileOf("127.0.0.5"));
		assertEquals("UE40", renderers.getStoredRendererByUuid("uuid:samsung").getName());
		assertEquals(4, renderers.getActiveRenderers().size());
	}

	/** A device asking for the server's description gets the profile its headers match, or "1"; a profile forced in the console stays. */
	@Test
	public void rendererIdentifiedByHeaders() throws Exception {
		RendererManager renderers = RendererManager.getInstance();
		renderers.rendererAvailable(headers("user-agent", "DLNADOC/1.50 SEC_HHP_[TV]UE40/1.0"), "127.0.1.2");
		renderers.rendererAvailable(headers("User-Agent", "Mozilla/5.0"), "127.0.1.3");
		assertEquals("2", profileOf("127.0.1.2"));
		assertEquals("Samsung TV", renderers.getStoredRendererByIPAddress(InetAddress.getByName("127.0.1.2")).getName());
		assertEquals("1", profileOf("127.0.1.3"));
		assertEquals("Unrecognized device", renderers.getStoredRendererByIPAddress(InetAddress.getByName("127.0.1.3")).getName());

		renderers.createRenderer(new Renderer("uuid:forced", "127.0.1.4", "TV", "7", true, true, true, null));
		renderers.rendererAvailable(headers("User-Agent", "Panasonic MIL DLNA CP UPnP/1.0"), "127.0.1.4");
		assertEquals("7", profileOf("127.0.1.4"));
		renderers.rendererAvailable(headers("User-Agent", "Panasonic MIL DLNA CP UPnP/1.0"), "127.0.1.3");
		assertEquals("4", profileOf("127.0.1.3"));
	}

	/**
	 * Each renderer-specific profile is reached by what its name says; every rule of a profile must
	 * match the whole value; a profile takes what it leaves out from the generic one.
	 */
	@Test
	public void profileMatching() {
		assertEquals("2", ProfileManager.findProfileByDescription("TV", "UE40", null, null, null, "Samsung Electronics").getId());
		assertEquals("3", ProfileManager.findProfileByDescription(null, null, null, null, null, "Sony Corporation").getId());
		assertEquals("4", ProfileManager.findProfileByDescription(null, null, null, null, null, "Panasonic").getId());
		assertEquals("5", ProfileManager.findProfileByDescription(null, null, null, null, "Linux UPnP/1.0 PacketVideo/5", null).getId());
		assertEquals("6", ProfileManager.findProfileByDescription(null, "Xbox 360", null, null, null, null).getId());
		assertEquals("7", ProfileManager.findProfileByDescription(null, null, null, null, null, "LG Electronics.").getId());
		assertNull(ProfileManager.findProfileByDescription("Samsung", "Xbox 360 S", null, null, null, "The Samsung"));
		assertEquals("3", ProfileManager.findProfileByHeader(headers("x-av-client-info", "av=5.0; cn=\"Sony Corporation\"")).getId());
		assertEquals("7", ProfileManager.findProfileByHeader(headers("User-Agent", "LGE_DLNA_SDK/1.5.0")).getId());
		assertNull(ProfileManager.findProfileByHeader(headers("Server", "SEC_HHP")));

		Profile generic = ProfileManager.getProfileById("1");
		Profile sony = ProfileManager.getProfileById("3");
		assertSame(generic.getProtocolInfo(), sony.getProtocolInfo());
		assertSame(generic.getDefaultDeliveryQuality().getTranscodingConfiguration(), sony.getDefaultDeliveryQuality().getTranscodingConfiguration());
		assertEquals("org.zensaria.upnp.service.contentdirectory.SonyDLNAMessageBuilder", sony.getContentDirectoryMessageBuilder().getName());
		assertEquals(2, ProfileManager.getProfileById("4").getDefaultDeliveryQuality().getTranscodingConfiguration().getDefinitions(MediaFileType.VIDEO).size());
		assertSame(generic, ProfileManager.getProfile((Renderer) null));
		assertSame(generic, ProfileManager.getProfile(new Renderer("uuid:x", "127.0.0.9", "X", "99", true, true, true, null)));
		assertNull(ProfileManager.getProfileById("99"));
	}

	private static String profileOf(String ip) throws Exception {
		return ProfileManager.getProfile(InetAddress.getByName(ip)).getId();
	}

	private static Header[] headers(String name, String value) {
		return new Header[] { new BasicHeader("Host", "127.0.0.1"), new BasicHeader(name, value) };
	}

	private static String description(String namespace, String friendlyName, String modelName, String manufacturer) {
		return "<?xml version=\"1.0\"?><root" + (namespace != null ? " xmlns=\"" + namespace + "\"" : "") + "><device><friendlyName>" + friendlyName
				+ "</friendlyName><manufacturer>" + manufacturer + "</manufacturer><modelName>" + modelName + "</modelName></device></root>";
	}
}
