/*
 * Starts the server through MediaServer.startServer after the schema, profile and device setup
 * that main performs first, then reaches it only over the loopback interface with raw sockets. A
 * multicast listener joined before the start collects every SSDP datagram into heard, so alive and
 * byebye announcements can be checked later. A local HttpServer queues GENA NOTIFY callbacks by
 * path and also serves a renderer description. Requests go through http, one connection each;
 * soap, subscribe and browse build on it. All tests share one running server and its static state,
 * and two of them stop and restart it.
 */
package org.zensaria.upnp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.zensaria.MediaServer;
import org.zensaria.TestPorts;
import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.Repository;
import org.zensaria.library.local.LibraryManager;
import org.zensaria.library.local.service.RepositoryService;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.profile.ProfileManager;
import org.zensaria.renderer.RendererManager;
import org.zensaria.renderer.entities.Renderer;
import org.zensaria.update.DBSchemaUpdateExecutor;
import org.zensaria.upnp.discovery.DiscoveryManager;
import org.zensaria.upnp.service.contentdirectory.ContentDirectory;
import org.zensaria.upnp.webserver.WebServer;

import com.sun.net.httpserver.HttpServer;

/**
 * The UPnP device started the way MediaServer does it, probed on 127.0.0.1 with plain UDP and
 * HTTP: SSDP, descriptions and icons, SOAP control, eventing, renderer intake, ContentDirectory
 * browse with media delivery, stop and restart.
 */
public class UPnPServerTest {

	/**
	 * Service types in the order the device description must list them; all three also go into
	 * notificationTypes.
	 */
	private static final String CDS = "urn:schemas-upnp-org:service:ContentDirectory:1";
	private static final String CM = "urn:schemas-upnp-org:service:ConnectionManager:1";
	private static final String MRR = "urn:microsoft.com:service:X_MS_MediaReceiverRegistrar:1";
	/**
	 * Namespace of UPnP control: QueryStateVariable is sent in it, and the errorCode of a fault is
	 * looked up in it.
	 */
	private static final String CONTROL = "urn:schemas-upnp-org:control-1-0";
	/**
	 * The quotes belong to the value; invalidSearchesAreNotAnswered sends it without them and
	 * expects silence.
	 */
	private static final String DISCOVER = "\"ssdp:discover\"";
	/**
	 * The SSDP multicast group and port, used by the listener and by every search.
	 */
	private static final InetSocketAddress GROUP = new InetSocketAddress("239.255.255.250", 1900);

	/**
	 * Both the group join and every outgoing search use this interface, so the datagrams stay on
	 * the host.
	 */
	private static NetworkInterface lo;
	private static MulticastSocket groupListener;
	/** every datagram heard on the SSDP group, from before the server started */
	private static final BlockingQueue<String> heard = new LinkedBlockingQueue<>();
	/** NOTIFY requests received by the test's HTTP server, by path: SID, SEQ, body */
	private static final Map<String, BlockingQueue<String[]>> notifies = new ConcurrentHashMap<>();
	/**
	 * For each search socket, the clock time until which answers are read; send puts it and
	 * answers removes it.
	 */
	private static final Map<MulticastSocket, Long> answerWindowEnd = new ConcurrentHashMap<>();
	private static HttpServer callbackServer;
	private static String uuid;
	/**
	 * The six targets the device must announce and answer: root device, its uuid, its device type
	 * and its three service types.
	 */
	private static Set<String> notificationTypes;
	private static int port;

	@BeforeClass
	public static void startServer() throws Exception {
		// The properties are set first, so that the setup calls below see a fresh home, a fresh
		// Derby database and loopback as the bound address.
		File home = Files.createTempDirectory("upnp-test").toFile();
		System.setProperty("zensaria.home", home.getPath());
		System.setProperty("dbURL", "jdbc:derby:" + new File(home, "db").getPath() + ";create=true");
		System.setProperty("zensaria.boundAddr", "127.0.0.1");

		lo = NetworkInterface.getByInetAddress(InetAddress.getByName("127.0.0.1"));
		// Created unbound so that SO_REUSEADDR takes effect before the bind to port 1900, leaving
		// that port open to other sockets on the host.
		groupListener = new MulticastSocket(null);
		groupListener.setReuseAddress(true);
		groupListener.bind(new InetSocketAddress(GROUP.getPort()));
		groupListener.joinGroup(GROUP, lo);
		// Loops until stopServer closes groupListener; the IOException that the close raises ends
		// the thread.
		Thread listener = new Thread(() -> {
			try {
				while (true) {
					heard.add(receive(groupListener));
				}
			} catch (IOException closed) {
			}
		});
		// A daemon thread, so a listener blocked in receive cannot keep the JVM alive.
		listener.setDaemon(true);
		listener.start();

		// event subscriber, and a renderer serving its description
		callbackServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// One handler for all paths: a NOTIFY is queued under its request path as SID, SEQ and
		// body, so each subscription can use its own callback path; any other request gets the
		// renderer description.
		callbackServer.createContext("/", ex -> {
			byte[] body = readAll(ex.getRequestBody());
			if (ex.getRequestMethod().equals("NOTIFY")) {
				notifies.computeIfAbsent(ex.getRequestURI().getPath(), k -> new LinkedBlockingQueue<>()).add(new String[] {
						ex.getRequestHeaders().getFirst("SID"), ex.getRequestHeaders().getFirst("SEQ"), new String(body, StandardCharsets.UTF_8) });
				// Length -1 sends the 200 without a body.
				ex.sendResponseHeaders(200, -1);
			} else {
				// A MediaRenderer description, which rendererNotifyStoresRendererWithProfile names
				// in its LOCATION header.
				byte[] description = ("<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device>"
						+ "<deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType><friendlyName>Test TV</friendlyName>"
						+ "<manufacturer>Sony Corporation</manufacturer><modelName>KDL-1</modelName></device></root>").getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().add("Content-Type", "text/xml; charset=\"utf-8\"");
				ex.sendResponseHeaders(200, description.length);
				ex.getResponseBody().write(description);
			}
			ex.close();
		});
		callbackServer.start();

		// what MediaServer.main does before startServer()
		DBSchemaUpdateExecutor.updateDBSchema();
		// Read before the start; every expected USN, LOCATION and UDN below is built from it.
		uuid = Device.getInstance().getUuid();
		ProfileManager.loadProfiles();
		notificationTypes = new HashSet<>(Arrays.asList("upnp:rootdevice", "uuid:" + uuid, "urn:schemas-upnp-org:device:MediaServer:1", CDS, CM, MRR));
		// The web server listens on this fixed port; TestPorts is called on it before the start.
		port = WebServer.WEBSERVER_PORT;
		TestPorts.waitForFreePorts(port);
		MediaServer.startServer();
	}

	@AfterClass
	public static void stopServer() {
		// Also stops the library thread that browseAndFetchResource started.
		MediaServer.stopServer();
		DiscoveryManager.instance().shutDown();
		LibraryManager.getInstance().stopLibraryAdditionsCheckerThread();
		// Null when startServer failed before creating it.
		if (callbackServer != null) {
			callbackServer.stop(0);
		}
		if (groupListener != null) {
			groupListener.close();
		}
	}

	@Test
	public void searchIsAnsweredForEveryTarget() throws Exception {
		// All seven searches are sent before any answer is read, so their windows run at the same
		// time and the test waits about once rather than seven times.
		MulticastSocket all = search("ssdp:all", DISCOVER, "1");
		Map<String, MulticastSocket> searches = new TreeMap<>();
		for (String target : notificationTypes) {
			searches.put(target, search(target, DISCOVER, "1"));
		}
		Set<String> allTargets = new HashSet<>();
		for (String answer : answers(all)) {
			// add returns false for an ST seen before, so ssdp:all must answer each target exactly
			// once.
			assertTrue(allTargets.add(header(answer, "ST")));
		}
		assertEquals(notificationTypes, allTargets);
		for (String target : notificationTypes) {
			List<String> answers = answers(searches.get(target));
			assertEquals(target, 1, answers.size());
			String answer = answers.get(0);
			assertTrue(answer, answer.startsWith("HTTP/1.1 200 OK"));
			assertEquals(target, header(answer, "ST"));
			// A uuid target is its own USN; any other is joined to the uuid, for example "uuid:" +
			// uuid + "::upnp:rootdevice".
			assertEquals(target.startsWith("uuid:") ? target : "uuid:" + uuid + "::" + target, header(answer, "USN"));
			assertEquals("http://127.0.0.1:" + port + "/deviceDescription/" + uuid, header(answer, "LOCATION"));
			assertEquals("max-age=1800", header(answer, "CACHE-CONTROL"));
			// header returns null for a missing header, so the empty string proves EXT was sent
			// with no value.
			assertEquals("", header(answer, "EXT"));
			assertTrue(header(answer, "SERVER").contains(" UPnP/1.0 "));
		}
	}

	@Test
	public void invalidSearchesAreNotAnswered() throws Exception {
		// In turn: MAN without quotes, no MX, MX not a number, no ST, and a device type this
		// server does not have.
		List<MulticastSocket> invalid = Arrays.asList(search("upnp:rootdevice", "ssdp:discover", "1"), search("upnp:rootdevice", DISCOVER, null),
				search("upnp:rootdevice", DISCOVER, "one"), search(null, DISCOVER, "1"),
				search("urn:schemas-upnp-org:device:MediaRenderer:1", DISCOVER, "1"));
		// a valid search sent after them is answered, so they had their chance
		assertEquals(1, answers(search("upnp:rootdevice", DISCOVER, "1")).size());
		// These are read after the valid search's window, so each had at least that long to be
		// answered.
		for (MulticastSocket socket : invalid) {
			assertEquals(Collections.emptyList(), answers(socket));
		}
	}

	@Test
	public void aliveIsAnnouncedAtStart() {
		// heard holds every datagram since before startServer, so the start's announcements are in
		// it.
		Set<String> alive = new HashSet<>();
		for (String message : heard) {
			// isOurs drops announcements of other devices on the same host.
			if (message.startsWith("NOTIFY * HTTP/1.1") && "ssdp:alive".equals(header(message, "NTS")) && isOurs(message)) {
				assertEquals("http://127.0.0.1:" + port + "/deviceDescription/" + uuid, header(message, "LOCATION"));
				assertEquals("max-age=1800", header(message, "CACHE-CONTROL"));
				alive.add(header(message, "NT"));
			}
		}
		assertEquals(notificationTypes, alive);
	}

	@Test
	public void deviceDescriptionServicesAndIcons() throws Exception {
		Reply description = http("GET /deviceDescription/" + uuid + " HTTP/1.1", null);
		assertEquals(200, description.status);
		assertTrue(description.header("Content-Type").startsWith("text/xml"));
		assertTrue(description.header("Server").contains(" UPnP/1.0 "));
		Document doc = parse(description.text());
		assertEquals(Arrays.asList("uuid:" + uuid), text(doc, "UDN"));
		// The three services, in this order.
		assertEquals(Arrays.asList(CDS, CM, MRR), text(doc, "serviceType"));
		// Each service description must be served and parse with at least one action.
		for (String scpd : text(doc, "SCPDURL")) {
			Reply service = http("GET " + scpd + " HTTP/1.1", null);
			assertEquals(scpd, 200, service.status);
			assertTrue(scpd, text(parse(service.text()), "action").size() > 0);
		}
		List<String> iconUrls = text(doc, "url");
		// Icon i must match mimetype i and width i of the description; the width is checked by
		// decoding the image.
		assertEquals(4, iconUrls.size());
		for (int i = 0; i < iconUrls.size(); i++) {
			Reply icon = http("GET " + iconUrls.get(i) + " HTTP/1.1", null);
			assertEquals(200, icon.status);
			assertEquals(text(doc, "mimetype").get(i), icon.header("Content-Type"));
			assertEquals(Integer.parseInt(text(doc, "width").get(i)), ImageIO.read(new ByteArrayInputStream(icon.body)).getWidth());
		}
		// An unknown device uuid and an unknown service both give 404.
		assertEquals(404, http("GET /deviceDescription/other HTTP/1.1", null).status);
		assertEquals(404, http("GET /serviceDescription/Other HTTP/1.1", null).status);
	}

	@Test
	public void connectionManagerActions() throws Exception {
		Reply info = soap(CM, "GetProtocolInfo", "");
		assertEquals(200, info.status);
		assertTrue(value(info, "Source").contains("http-get:*:audio/mpeg:"));
		// The device only serves, so it offers no sink protocols.
		assertEquals("", value(info, "Sink"));

		assertEquals("0", value(soap(CM, "GetCurrentConnectionIDs", ""), "ConnectionIDs"));

		Reply connection = soap(CM, "GetCurrentConnectionInfo", "<ConnectionID>0</ConnectionID>");
		assertEquals(200, connection.status);
		assertEquals("Output", value(connection, "Direction"));
		assertEquals("OK", value(connection, "Status"));
		// Only connection 0 exists; 1 gives 706.
		assertUPnPError(706, soap(CM, "GetCurrentConnectionInfo", "<ConnectionID>1</ConnectionID>"));
	}

	@Test
	public void registrarQueryStateVariableAndUnknownAction() throws Exception {
		// An empty DeviceID is still authorized.
		assertEquals("1", value(soap(MRR, "IsAuthorized", "<DeviceID></DeviceID>"), "Result"));
		assertEquals("1", value(soap(MRR, "IsValidated", "<DeviceID>x</DeviceID>"), "Result"));

		String updateId = value(soap(CDS, "GetSystemUpdateID", ""), "Id");
		// QueryStateVariable must return the same value that GetSystemUpdateID gives.
		assertEquals(updateId, value(soap(CONTROL, "QueryStateVariable", "<varName>SystemUpdateID</varName>"), "return"));
		// An unknown variable gives 404, an unknown action 401.
		assertUPnPError(404, soap(CONTROL, "QueryStateVariable", "<varName>NoSuchVariable</varName>"));

		assertUPnPError(401, soap(CM, "NoSuchAction", ""));
	}

	@Test
	public void soapArgumentConversion() throws Exception {
		// text where an integer is expected; a missing argument
		assertUPnPError(402, soap(CM, "GetCurrentConnectionInfo", "<ConnectionID>zero</ConnectionID>"));
		assertUPnPError(402, soap(CM, "GetCurrentConnectionInfo", ""));
		// an unquoted SOAPACTION works as well as a quoted one
		Reply unquoted = http("POST /serviceControl HTTP/1.1\r\nContent-Type: text/xml; charset=\"utf-8\"\r\nSOAPACTION: " + CM
				+ "#GetCurrentConnectionIDs", envelope(CM, "GetCurrentConnectionIDs", ""));
		assertEquals("0", value(unquoted, "ConnectionIDs"));
	}

	@Test
	public void controlWithoutSoapActionIsBadRequest() throws Exception {
		// The SOAPACTION header is left out entirely.
		Reply reply = http("POST /serviceControl HTTP/1.1\r\nContent-Type: text/xml; charset=\"utf-8\"",
				envelope(CM, "GetCurrentConnectionIDs", ""));
		assertEquals(400, reply.status);
	}

	@Test
	public void subscribingAgainWithSameCallbackTakesTheNewTimeout() throws Exception {
		// The same callback path keeps its SID and takes the new timeout.
		String sid = sid(subscribe("ConnectionManager", "/again", "Second-300"));
		Reply again = subscribe("ConnectionManager", "/again", "Second-1800");
		assertEquals(sid, sid(again));
		assertEquals("Second-1800", again.header("TIMEOUT"));
		// Unsubscribed, so later events do not go to this path.
		assertEquals(200, http("UNSUBSCRIBE /serviceEventing/ConnectionManager HTTP/1.1\r\nSID: " + sid, null).status);
	}

	@Test
	public void subscribeEventRenewUnsubscribe() throws Exception {
		// The initial event has SEQ 0 and carries SystemUpdateID.
		String sid1 = sid(subscribe("ContentDirectory", "/events1", "Second-1800"));
		String[] initial = nextNotify("/events1");
		assertEquals(sid1, initial[0]);
		assertEquals("0", initial[1]);
		assertTrue(initial[2].contains("<SystemUpdateID>"));
		// the second subscriber's initial event goes to it alone
		String sid2 = sid(subscribe("ContentDirectory", "/events2", "Second-1800"));
		// /events1 gets nothing from this: its next NOTIFY below must have SEQ 1.
		assertEquals(sid2, nextNotify("/events2")[0]);

		ContentDirectory cds = (ContentDirectory) Device.getInstance().getServiceById("urn:upnp-org:serviceId:ContentDirectory");
		// One change reaches both subscribers with SEQ 1 and the new value.
		cds.incrementUpdateID();
		String expected = "<SystemUpdateID>" + cds.getStateVariable("SystemUpdateID").getValue() + "</SystemUpdateID>";
		for (String path : Arrays.asList("/events1", "/events2")) {
			String[] event = nextNotify(path);
			assertEquals("1", event[1]);
			assertTrue(event[2], event[2].contains(expected));
		}

		// A renewal carries only SID and TIMEOUT, with no CALLBACK or NT, and keeps the SID.
		Reply renewal = http("SUBSCRIBE /serviceEventing/ContentDirectory HTTP/1.1\r\nSID: " + sid1 + "\r\nTIMEOUT: Second-60", null);
		assertEquals(200, renewal.status);
		assertEquals(sid1, renewal.header("SID"));
		assertEquals("Second-60", renewal.header("TIMEOUT"));

		assertEquals(200, http("UNSUBSCRIBE /serviceEventing/ContentDirectory HTTP/1.1\r\nSID: " + sid1, null).status);
		// After UNSUBSCRIBE the SID is unknown, so a renewal gets 412.
		assertEquals(412, http("SUBSCRIBE /serviceEventing/ContentDirectory HTTP/1.1\r\nSID: " + sid1, null).status);
		cds.incrementUpdateID();
		// SEQ counts per subscription: /events2 goes on to 2 while /events1 receives nothing
		// within 500 ms.
		assertEquals("2", nextNotify("/events2")[1]);
		assertNull(notifies.get("/events1").poll(500, TimeUnit.MILLISECONDS));
		assertEquals(200, http("UNSUBSCRIBE /serviceEventing/ContentDirectory HTTP/1.1\r\nSID: " + sid2, null).status);
	}

	@Test
	public void subscriptionTimeoutsAndExpiry() throws Exception {
		// With no TIMEOUT the answer is Second-300; a lower-case "second-45" comes back as
		// "Second-45".
		assertEquals("Second-300", subscribe("ConnectionManager", "/timeout1", null).header("TIMEOUT"));
		assertEquals("Second-infinite", subscribe("ConnectionManager", "/timeout2", "Second-infinite").header("TIMEOUT"));
		assertEquals("Second-45", subscribe("ConnectionManager", "/timeout3", "second-45").header("TIMEOUT"));

		// A one-second subscription is gone 4.5 s later, so its renewal gets 412.
		String sid = sid(subscribe("ConnectionManager", "/expiring", "Second-1"));
		Thread.sleep(4500);
		assertEquals(412, http("SUBSCRIBE /serviceEventing/ConnectionManager HTTP/1.1\r\nSID: " + sid, null).status);
	}

	@Test
	public void rendererNotifyStoresRendererWithProfile() throws Exception {
		String rendererUuid = "5f1a7e1c-0000-4000-8000-00000000a11e";
		// An alive from a renderer whose LOCATION points at the callback server's description; the
		// socket is closed at once since no answer is awaited.
		send("NOTIFY * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nCACHE-CONTROL: max-age=1800\r\nLOCATION: http://127.0.0.1:"
				+ callbackServer.getAddress().getPort() + "/renderer.xml\r\nNT: urn:schemas-upnp-org:device:MediaRenderer:1\r\nNTS: ssdp:alive\r\n"
				+ "SERVER: Linux/1 UPnP/1.0 Test/1\r\nUSN: uuid:" + rendererUuid + "::urn:schemas-upnp-org:device:MediaRenderer:1\r\n\r\n").close();
		RendererManager renderers = RendererManager.getInstance();
		try {
			Renderer renderer = null;
			// Polls up to 50 times at 100 ms, so the renderer has 5 s to be stored.
			for (int i = 0; i < 50 && renderer == null; i++) {
				Thread.sleep(100);
				renderer = renderers.getStoredRendererByUuid(rendererUuid);
			}
			assertNotNull(renderer);
			assertEquals("3", renderer.getProfileId()); // the Sony profile
			assertEquals("127.0.0.1", renderer.getIpAddress());
			assertTrue(renderers.getActiveRenderers().containsKey(rendererUuid));
		} finally {
			// Removed even when an assertion fails, so the stored renderer does not outlast the
			// test.
			renderers.removeRenderer(rendererUuid);
		}
	}

	@Test
	public void browseAndFetchResource() throws Exception {
		Reply root = browse("0");
		assertEquals(200, root.status);
		assertTrue(text(parse(value(root, "Result")), "container").size() > 0);

		File folder = Files.createTempDirectory("upnp-media").toFile();
		File song = new File(folder, "tone.mp3");
		// ffmpeg must be on the PATH; it writes a one-second tone as the only file of the new
		// repository.
		Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "quiet", "-f", "lavfi", "-i", "sine=frequency=440:duration=1", song.getPath()).start();
		assertEquals(0, ffmpeg.waitFor());
		// An audio-only repository open to every access group, so the song appears under A1.
		Repository repository = new Repository(folder, EnumSet.of(MediaFileType.AUDIO), false, false);
		repository.setAccessGroupIds(Arrays.asList(AccessGroup.NO_LIMIT_ACCESS_GROUP_ID));
		RepositoryService.saveRepositories(new ArrayList<>(Arrays.asList(repository)));
		LibraryManager.getInstance().startLibraryAdditionsCheckerThread();

		List<String> res = Collections.emptyList();
		// Up to 120 polls at 500 ms, giving the scan 60 s to list the song with a res URL.
		for (int i = 0; i < 120 && res.isEmpty(); i++) {
			Thread.sleep(500);
			res = text(parse(value(browse("A1"), "Result")), "res");
		}
		assertEquals(1, res.size());
		// The res URL minus scheme, host and port is the path for the request line.
		String path = res.get(0).replace("http://127.0.0.1:" + port, "");
		byte[] content = Files.readAllBytes(song.toPath());

		Reply get = http("GET " + path + " HTTP/1.1", null);
		assertEquals(200, get.status);
		assertEquals(String.valueOf(content.length), get.header("Content-Length"));
		assertTrue(Arrays.equals(content, get.body));

		Reply head = http("HEAD " + path + " HTTP/1.1", null);
		assertEquals(200, head.status);
		assertEquals(String.valueOf(content.length), head.header("Content-Length"));
		assertEquals(0, head.body.length);

		// Both range ends are inclusive: bytes 10 to 19 are 10 bytes, the same as
		// copyOfRange(content, 10, 20).
		Reply range = http("GET " + path + " HTTP/1.1\r\nRange: bytes=10-19", null);
		assertEquals(206, range.status);
		assertEquals("bytes 10-19/" + content.length, range.header("Content-Range"));
		assertTrue(Arrays.equals(Arrays.copyOfRange(content, 10, 20), range.body));
	}

	@Test
	public void stopSaysByeByeAndStartRestarts() throws Exception {
		// Cleared so only messages sent from the stop on are counted.
		heard.clear();
		MediaServer.stopServer();
		// the web server let the port go; holding it keeps other test runs off it meanwhile
		try (ServerSocket held = new ServerSocket(port)) {
			assertTrue(held.isBound());
			Set<String> byebye = new HashSet<>();
			// The first datagram is awaited up to 5 s; the loop ends after one quiet second.
			for (String message = heard.poll(5, TimeUnit.SECONDS); message != null; message = heard.poll(1, TimeUnit.SECONDS)) {
				if ("ssdp:byebye".equals(header(message, "NTS")) && isOurs(message)) {
					byebye.add(header(message, "NT"));
				}
			}
			assertEquals(notificationTypes, byebye);
			// A stopped server answers no search.
			assertEquals(Collections.emptyList(), answers(search("upnp:rootdevice", DISCOVER, "1")));
		}
		MediaServer.startServer();
		assertEquals(200, http("GET /deviceDescription/" + uuid + " HTTP/1.1", null).status);
		assertEquals(1, answers(search("upnp:rootdevice", DISCOVER, "1")).size());
	}

	@Test
	public void restartsInARowComeBackUp() throws Exception {
		// what the Status tab's Save does when the bound interface changes
		for (int i = 0; i < 10; i++) {
			MediaServer.stopServer();
			MediaServer.startServer();
			assertEquals(200, http("GET /deviceDescription/" + uuid + " HTTP/1.1", null).status);
		}
	}

	// ---- SSDP helpers

	/** sends a datagram to the SSDP group from 127.0.0.1; answers come back to the returned socket */
	private static MulticastSocket send(String message) throws IOException {
		// Bound to an ephemeral loopback port; search answers come back to it by unicast.
		MulticastSocket socket = new MulticastSocket(new InetSocketAddress("127.0.0.1", 0));
		socket.setNetworkInterface(lo);
		byte[] data = message.getBytes(StandardCharsets.UTF_8);
		socket.send(new DatagramPacket(data, data.length, GROUP));
		// MX 1: the answers come within a second
		answerWindowEnd.put(socket, System.currentTimeMillis() + 1600);
		return socket;
	}

	private static MulticastSocket search(String st, String man, String mx) throws IOException {
		// A null mx or st leaves that header out.
		return send("M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nMAN: " + man + "\r\n" + (mx != null ? "MX: " + mx + "\r\n" : "")
				+ (st != null ? "ST: " + st + "\r\n" : "") + "\r\n");
	}

	private static List<String> answers(MulticastSocket socket) throws IOException {
		List<String> answers = new ArrayList<>();
		// At least 100 ms from now, so a socket read after its window still drains what already
		// arrived.
		long end = Math.max(answerWindowEnd.remove(socket), System.currentTimeMillis() + 100);
		try {
			while (System.currentTimeMillis() < end) {
				// Set to what is left of the window, at least 1 ms, since a timeout of 0 would
				// block without limit.
				socket.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
				answers.add(receive(socket));
			}
		} catch (SocketTimeoutException windowOver) {
		} finally {
			socket.close();
		}
		return answers;
	}

	private static String receive(MulticastSocket socket) throws IOException {
		// A datagram longer than 8192 bytes is cut to the buffer.
		DatagramPacket packet = new DatagramPacket(new byte[8192], 8192);
		socket.receive(packet);
		return new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
	}

	/**
	 * Returns the trimmed value of the first header whose name matches ignoring case, or null; the
	 * start line has no colon and never matches.
	 */
	private static String header(String message, String name) {
		for (String line : message.split("\r\n")) {
			int colon = line.indexOf(':');
			if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
				return line.substring(colon + 1).trim();
			}
		}
		return null;
	}

	private static boolean isOurs(String message) {
		// String.valueOf turns a missing USN into "null", which never matches.
		return String.valueOf(header(message, "USN")).startsWith("uuid:" + uuid);
	}

	// ---- HTTP, SOAP and GENA helpers

	private static final class Reply {
		int status;
		/**
		 * Case-insensitive, so lookups work whatever case the server writes header names in.
		 */
		Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		byte[] body;

		String header(String name) {
			return headers.get(name);
		}

		String text() {
			return new String(body, StandardCharsets.UTF_8);
		}
	}

	/** one request on its own connection; head = request line and headers, without the last CRLF */
	private static Reply http(String head, String body) throws IOException {
		// Connection: close lets readAll read to end of stream; Content-Length is sent only with a
		// body.
		try (Socket socket = new Socket("127.0.0.1", port)) {
			// A server that never answers fails the test after 15 s instead of hanging it.
			socket.setSoTimeout(15000);
			byte[] content = body != null ? body.getBytes(StandardCharsets.UTF_8) : new byte[0];
			socket.getOutputStream().write((head + "\r\nHost: 127.0.0.1:" + port + "\r\nConnection: close\r\n"
					+ (body != null ? "Content-Length: " + content.length + "\r\n" : "") + "\r\n").getBytes(StandardCharsets.UTF_8));
			socket.getOutputStream().write(content);
			byte[] raw = readAll(socket.getInputStream());
			// ISO-8859-1 maps each byte to one char, so the index found in the string is also the
			// byte offset in raw.
			int split = new String(raw, StandardCharsets.ISO_8859_1).indexOf("\r\n\r\n");
			assertTrue("no HTTP reply to " + head, split > 0);
			String[] lines = new String(raw, 0, split, StandardCharsets.ISO_8859_1).split("\r\n");
			Reply reply = new Reply();
			// The status code is the second token of the status line.
			reply.status = Integer.parseInt(lines[0].split(" ")[1]);
			for (int i = 1; i < lines.length; i++) {
				// Split at the first colon, so values such as URLs keep theirs; a repeated header
				// keeps its last value.
				reply.headers.put(lines[i].substring(0, lines[i].indexOf(':')).trim(), lines[i].substring(lines[i].indexOf(':') + 1).trim());
			}
			// The body starts after the four bytes of the blank line; a HEAD reply leaves it
			// empty.
			reply.body = Arrays.copyOfRange(raw, split + 4, raw.length);
			return reply;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static String envelope(String serviceType, String action, String arguments) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:" + action + " xmlns:u=\"" + serviceType + "\">"
				+ arguments + "</u:" + action + "></s:Body></s:Envelope>";
	}

	private static Reply soap(String serviceType, String action, String arguments) throws IOException {
		// The SOAPACTION value is the quoted service type and action joined by "#".
		return http("POST /serviceControl HTTP/1.1\r\nContent-Type: text/xml; charset=\"utf-8\"\r\nSOAPACTION: \"" + serviceType + "#" + action
				+ "\"", envelope(serviceType, action, arguments));
	}

	private static Reply browse(String objectId) throws IOException {
		// Children of objectId from index 0, at most 10 of them, unsorted.
		return soap(CDS, "Browse", "<ObjectID>" + objectId + "</ObjectID><BrowseFlag>BrowseDirectChildren</BrowseFlag><Filter>*</Filter>"
				+ "<StartingIndex>0</StartingIndex><RequestedCount>10</RequestedCount><SortCriteria></SortCriteria>");
	}

	/**
	 * Asserts exactly one element of that local name in the reply; the reply text is the failure
	 * message.
	 */
	private static String value(Reply reply, String element) throws Exception {
		List<String> values = text(parse(reply.text()), element);
		assertEquals(reply.text(), 1, values.size());
		return values.get(0);
	}

	private static void assertUPnPError(int code, Reply reply) throws Exception {
		assertEquals(reply.text(), 500, reply.status);
		// The errorCode must be in the control namespace; parse is namespace-aware, so this lookup
		// works.
		NodeList codes = parse(reply.text()).getElementsByTagNameNS(CONTROL, "errorCode");
		assertEquals(reply.text(), 1, codes.getLength());
		assertEquals(String.valueOf(code), codes.item(0).getTextContent());
	}

	private static Document parse(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	private static List<String> text(Document doc, String localName) {
		List<String> values = new ArrayList<>();
		// Matches the local name in any namespace, so prefixes in the reply do not matter.
		NodeList nodes = doc.getElementsByTagNameNS("*", localName);
		for (int i = 0; i < nodes.getLength(); i++) {
			values.add(nodes.item(i).getTextContent().trim());
		}
		return values;
	}

	private static Reply subscribe(String service, String callbackPath, String timeout) throws IOException {
		// CALLBACK names the callback server and its path in angle brackets; TIMEOUT is sent only
		// when given.
		return http("SUBSCRIBE /serviceEventing/" + service + " HTTP/1.1\r\nNT: upnp:event\r\nCALLBACK: <http://127.0.0.1:"
				+ callbackServer.getAddress().getPort() + callbackPath + ">" + (timeout != null ? "\r\nTIMEOUT: " + timeout : ""), null);
	}

	private static String sid(Reply subscription) {
		assertEquals(200, subscription.status);
		// A subscription must succeed and get a SID starting with "uuid:".
		assertTrue(subscription.header("SID").startsWith("uuid:"));
		return subscription.header("SID");
	}

	private static String[] nextNotify(String path) throws InterruptedException {
		// computeIfAbsent lets the wait start before the first NOTIFY, since the handler adds to
		// the same queue; it waits at most 10 s.
		String[] notify = notifies.computeIfAbsent(path, k -> new LinkedBlockingQueue<>()).poll(10, TimeUnit.SECONDS);
		assertNotNull("no NOTIFY to " + path, notify);
		return notify;
	}
}
