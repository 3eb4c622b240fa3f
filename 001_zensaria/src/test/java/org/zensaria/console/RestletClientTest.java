/*
 * Starts the server's REST layer, database and profiles in this JVM against a throwaway home
 * directory, then calls the REST API over loopback HTTP and checks the answers. startServer must
 * run before any test: it sets the system properties before the server reads them, saves one
 * status read taken before initialization ends, and runs the private end-of-initialization step by
 * reflection. All tests share that one server and database, so a value saved by one test can be
 * seen by the others. Dialog texts are captured by a replacement option-pane UI and compared in
 * manageResourceExceptionShowsOnlyHttpErrors.
 */
package org.zensaria.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.HeadlessException;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicOptionPaneUI;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.restlet.data.MediaType;
import org.restlet.representation.InputRepresentation;
import org.restlet.resource.ClientProxy;
import org.restlet.resource.ClientResource;
import org.restlet.resource.ResourceException;
import org.zensaria.MediaServer;
import org.zensaria.config.Configuration;
import org.zensaria.console.i18n.Messages;
import org.zensaria.db.DatabaseManager;
import org.zensaria.licensing.LicensingManager.ZensariaEdition;
import org.zensaria.profile.ProfileManager;
import org.zensaria.restlet.RestletServer;
import org.zensaria.restlet.ResultRepresentation;
import org.zensaria.restlet.ZensariaXstreamConverter;
import org.zensaria.ui.representation.ActionRepresentation;
import org.zensaria.ui.representation.ApplicationRepresentation;
import org.zensaria.ui.representation.ConsoleSettingsRepresentation;
import org.zensaria.ui.representation.DataValue;
import org.zensaria.ui.representation.ReferenceDataRepresentation;
import org.zensaria.ui.representation.RemoteAccessRepresentation;
import org.zensaria.ui.representation.ServiceStatusRepresentation;
import org.zensaria.ui.resources.ActionsResource;
import org.zensaria.ui.resources.ConsoleSettingsResource;
import org.zensaria.ui.resources.LicenseUploadResource;
import org.zensaria.ui.resources.PingResource;
import org.zensaria.ui.resources.RemoteAccessResource;
import org.zensaria.update.DBSchemaUpdateExecutor;

/**
 * The console REST API over real HTTP: the server side started by RestletServer.runServer() as
 * MediaServer.main does, the console side through RestletClient's proxies.
 */
public class RestletClientTest {

	/**
	 * Base URL for proxies built directly with ClientResource.create, apart from RestletClient; it
	 * names the loopback host and the first of the ports that startServer waits for.
	 */
	private static final String REST = "http://127.0.0.1:23423/rest/";

	/**
	 * Temporary home created in startServer and deleted recursively in stopServer; the Derby
	 * database lives inside it too.
	 */
	private static Path home;
	/**
	 * Status read after runServer but before notifyEndInitialization, so a test can compare it
	 * with a later read.
	 */
	private static ServiceStatusRepresentation statusWhileStarting;

	/** Records the text of every JOptionPane the console builds; there is no screen to show it on. */
	public static class RecordingOptionPaneUI extends BasicOptionPaneUI {
		/**
		 * Static and copy-on-write because the pane's UI may be created on the event thread while
		 * the test thread reads the list; tests clear it before use.
		 */
		static final List<Object> shown = new CopyOnWriteArrayList<Object>();

		/**
		 * UIManager finds this static factory by the class name registered under OptionPaneUI and
		 * calls it with the pane when the pane asks for its UI, so the message is recorded before
		 * any attempt to display it.
		 */
		public static ComponentUI createUI(JComponent c) {
			shown.add(((JOptionPane) c).getMessage());
			return new RecordingOptionPaneUI();
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		home = Files.createTempDirectory("zensaria-rest");
		// These properties are set before runServer and the database code start; create=true makes
		// Derby build a fresh database inside the temp home.
		System.setProperty("zensaria.home", home.toString());
		System.setProperty("dbURL", "jdbc:derby:" + home + "/db;create=true");
		// Headless mode together with the recording option-pane UI lets console code build dialogs
		// without a display.
		System.setProperty("java.awt.headless", "true");
		UIManager.put("OptionPaneUI", RecordingOptionPaneUI.class.getName());
		// Waits for both ports; it gives up by rethrowing the bind error if they stay taken.
		waitForFreePorts(23423, 23424);

		// MediaServer.main: REST first, then the database and the rest of the startup, and only
		// then the end of initialization
		RestletServer.runServer();
		// Set before the first RestletClient proxy is used in this class.
		ZensariaConsole.remoteHost = "127.0.0.1";
		// Read before the schema update and notifyEndInitialization, while the server already
		// answers but has not finished starting.
		statusWhileStarting = RestletClient.getServiceStatusResource().load();
		DBSchemaUpdateExecutor.updateDBSchema();
		ProfileManager.loadProfiles();
		// notifyEndInitialization is private, so it is looked up and made accessible; invoke with
		// a null target works only for a static method.
		Method end = MediaServer.class.getDeclaredMethod("notifyEndInitialization");
		end.setAccessible(true);
		end.invoke(null);
	}

	@AfterClass
	public static void stopServer() throws IOException {
		// RestletServer keeps no handle on its HTTP servers: they end with this JVM.
		DatabaseManager.stopDatabase();
		try (java.util.stream.Stream<Path> files = Files.walk(home)) {
			// Reverse path order puts children before their parents, so each directory is already
			// empty when delete() reaches it; failed deletes are ignored.
			files.sorted(Collections.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}

	/** Other test runs on this machine may hold the fixed ports for a while. */
	public static void waitForFreePorts(int... ports) throws Exception {
		// Each round tries every port; one IOException restarts the whole round after a one-second
		// pause.
		for (int i = 0;; i++) {
			try {
				for (int port : ports) {
					new ServerSocket(port).close();
				}
				return;
			} catch (IOException e) {
				// Rounds 0 to 299 sleep, about 300 seconds in all; on round 300 the last bind
				// error is rethrown.
				if (i == 300) {
					throw e;
				}
				Thread.sleep(1000);
			}
		}
	}

	/** Runs a call that must fail with an HTTP error and returns that error. */
	private static ResourceException httpError(Callable<?> call) throws Exception {
		try {
			call.call();
		} catch (ResourceException e) {
			// A connector error means no HTTP answer arrived at all, such as a refused connection;
			// only a real HTTP status counts as the expected failure.
			assertFalse(e.getStatus().toString(), e.getStatus().isConnectorError());
			return e;
		}
		// Reached only when the call returned normally.
		throw new AssertionError("the call succeeded");
	}

	/** The result body of the last answer, read as the console reads it. */
	private static ResultRepresentation resultBody(Object proxy) throws IOException {
		// The proxy keeps the last response on its ClientResource, so this reads the body of the
		// error answer after httpError caught the exception.
		ClientResource res = ((ClientProxy) proxy).getClientResource();
		// Parsed with the same converter class the console uses, so aliases must match for the
		// cast to succeed.
		return (ResultRepresentation) new ZensariaXstreamConverter().toObject(res.getResponseEntity(), ResultRepresentation.class, null);
	}

	/**
	 * Only the media type is given, with no URL; the server answers 400 with error code 700.
	 */
	private static ActionRepresentation checkStreamUrlWithoutUrl() {
		ActionRepresentation action = new ActionRepresentation();
		action.setName("checkStreamUrl");
		action.getParameters().add("VIDEO");
		return action;
	}

	@Test
	public void ping() {
		// Built on the fixed REST base instead of through RestletClient, so it reaches the route
		// by its literal path.
		ResultRepresentation result = ClientResource.create(REST + "ping", PingResource.class).ping();
		assertNull(result.getErrorCode());
	}

	@Test
	public void serviceStatusTurnsStartedAtTheEndOfInitialization() {
		// statusWhileStarting was loaded before notifyEndInitialization ran, so it must still
		// report not started.
		assertFalse(statusWhileStarting.isServiceStarted());
		assertTrue(RestletClient.getServiceStatusResource().load().isServiceStarted());
	}

	@Test
	public void applicationIsFreeEditionWithVersion() {
		ApplicationRepresentation app = RestletClient.getApplicationResource().load();
		// A fresh home holds no license, so the server reports the free edition.
		assertEquals(ZensariaEdition.FREE, app.getEdition());
		assertNull(app.getLicense());
		assertEquals(MediaServer.VERSION, app.getVersion());
		// The version must begin with two dot-separated numbers, for example 1.2 or 10.0-beta.
		assertTrue(app.getVersion().matches("\\d+\\.\\d+.*"));
		// The update id comes back as text, so it is compared with the string form of the local
		// configuration value.
		assertEquals(String.valueOf(Configuration.getDatabaseUpdateId()), app.getDatabaseUpdateId());
	}

	@Test
	public void consoleSettingsSavedLanguageIsReadBack() {
		// The saved representation below leaves the PIN null; the load must still return this
		// stored PIN, so a save without a PIN keeps the old one.
		Configuration.setConsoleSecurityPin("1234");
		// as ConsoleSettingsView.buildRepresentation: language code and update flag, no PIN
		ConsoleSettingsRepresentation rep = new ConsoleSettingsRepresentation();
		rep.setLanguage("de");
		rep.setCheckForUpdates(false);
		// A null error code in the result means the server accepted the save.
		assertNull(RestletClient.getConsoleSettingsResource().save(rep).getErrorCode());

		ConsoleSettingsRepresentation back = RestletClient.getConsoleSettingsResource().load();
		assertEquals("de", back.getLanguage());
		assertEquals(Boolean.FALSE, back.getCheckForUpdates());
		assertEquals("1234", back.getSecurityPin());
	}

	@Test
	public void referenceLists() throws Exception {
		for (String name : Arrays.asList("cpu-cores", "profiles", "metadataLanguages", "browsingCategoriesLanguages",
				"descriptiveMetadataExtractors", "categoryVisibilityTypes", "onlineRepositoryTypes", "onlineContentQualities",
				"accessGroups", "remoteDeliveryQualities")) {
			// The list name is the assertion message, so a failure names the empty list.
			assertFalse(name, RestletClient.getRefDataResource(name).load().getValues().isEmpty());
		}
		// Server and test run in one process, so the first cpu-cores value equals this JVM's
		// processor count.
		assertEquals(String.valueOf(Runtime.getRuntime().availableProcessors()),
				RestletClient.getRefDataResource("cpu-cores").load().getValues().get(0).getValue());
		assertEquals(Arrays.asList("NONE", "ONLINE_VIDEO_SOURCES", "SWISSCENTER", "XBMC", "MYMOVIES"),
				names(RestletClient.getRefDataResource("descriptiveMetadataExtractors").load()));
		assertEquals(Arrays.asList("LOW", "MEDIUM", "ORIGINAL"), names(RestletClient.getRefDataResource("remoteDeliveryQualities").load()));
		DataValue group = RestletClient.getRefDataResource("accessGroups").load().getValues().get(0);
		assertEquals("1", group.getName());
		assertEquals("no_limit", group.getValue());

		// An unknown list name is a client error, 400; httpError would fail if it came back as a
		// connector error.
		assertEquals(400, httpError(() -> RestletClient.getRefDataResource("noSuchList").load()).getStatus().getCode());
	}

	/**
	 * Keeps the server's order, so the list comparisons above also check order.
	 */
	private static List<String> names(ReferenceDataRepresentation rep) {
		List<String> names = new ArrayList<String>();
		for (DataValue v : rep.getValues()) {
			names.add(v.getName());
		}
		return names;
	}

	@Test
	public void unknownRouteIs404AndBadBodyGivesResultError() throws Exception {
		PingResource unknown = ClientResource.create(REST + "no-such-route", PingResource.class);
		assertEquals(404, httpError(() -> unknown.ping()).getStatus().getCode());
		// Even the 404 for an unmatched route parses as a result body, one without an error code.
		assertNull(resultBody(unknown).getErrorCode());

		// checkStreamUrl needs a type and a URL
		ActionsResource actions = RestletClient.getActionsResource();
		assertEquals(400, httpError(() -> actions.execute(checkStreamUrlWithoutUrl())).getStatus().getCode());
		// The 400 answer carries error code 700 in its body, the same code that picks the
		// error_700 message in manageResourceExceptionShowsOnlyHttpErrors.
		assertEquals(Integer.valueOf(700), resultBody(actions).getErrorCode());
	}

	@Test
	public void consoleProxyReadsAndWritesServerAliases() throws Exception {
		ConsoleSettingsResource res = RestletClient.getConsoleSettingsResource();
		ClientResource client = ((ClientProxy) res).getClientResource();
		final List<String> sent = new ArrayList<String>();
		// The onSent hook captures the raw XML of the request; it is removed right after the save
		// so the load adds nothing to the list.
		client.setOnSent((request, response) -> {
			try {
				sent.add(request.getEntity().getText());
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		});
		ConsoleSettingsRepresentation rep = new ConsoleSettingsRepresentation();
		rep.setLanguage("fr");
		res.save(rep);
		client.setOnSent(null);
		// The root element and field names are checked on the raw text, not through a parsed
		// object, so the console's aliases must match the server's.
		assertTrue(sent.get(0), sent.get(0).startsWith("<consoleSettings>") && sent.get(0).contains("<language>fr</language>"));

		assertEquals("fr", res.load().getLanguage());
		// The raw XML of the load answer must use the same aliases as the request.
		String answer = client.getResponseEntity().getText();
		assertTrue(answer, answer.startsWith("<consoleSettings>") && answer.contains("<language>fr</language>"));
	}

	@Test
	public void manageResourceExceptionShowsOnlyHttpErrors() throws Exception {
		// In headless mode a pane is built, and so recorded, before showing it throws
		// HeadlessException on the event thread; this handler hides that exception and prints any
		// other.
		SwingUtilities.invokeAndWait(() -> Thread.currentThread().setUncaughtExceptionHandler((t, e) -> {
			if (!(e instanceof HeadlessException)) {
				e.printStackTrace();
			}
		}));
		// Earlier tests may have recorded panes, so the list is emptied first.
		RecordingOptionPaneUI.shown.clear();

		// connector error: no answer to read, only logged (and no exit asked here)
		PingResource closed = ClientResource.create("http://127.0.0.1:1/rest/ping", PingResource.class);
		ClientResource closedClient = ((ClientProxy) closed).getClientResource();
		// No retries, so the refused connection fails at once.
		closedClient.setRetryAttempts(0);
		try {
			closed.ping();
			fail("nothing listens on port 1");
		} catch (ResourceException e) {
			assertTrue(e.getStatus().isConnectorError());
			// This call must record nothing; the final list of exactly two messages proves it.
			RestletClient.manageResourceException(e, getClass(), null, closedClient, false);
		}

		// HTTP errors: the error code of the body picks the message, else the HTTP status is shown
		ActionsResource actions = RestletClient.getActionsResource();
		// The checkStreamUrl refusal carries error code 700, so its message is error_700.
		RestletClient.manageResourceException(httpError(() -> actions.execute(checkStreamUrlWithoutUrl())), getClass(), null,
				((ClientProxy) actions).getClientResource(), false);
		PingResource unknown = ClientResource.create(REST + "no-such-route", PingResource.class);
		// The 404 answer carries no error code, so the fallback error_unexpected message with the
		// status 404 is expected.
		RestletClient.manageResourceException(httpError(() -> unknown.ping()), getClass(), null,
				((ClientProxy) unknown).getClientResource(), false);

		// An empty task run with invokeAndWait returns only after everything queued earlier on the
		// event thread, so any pane built by the calls above is recorded by now.
		SwingUtilities.invokeAndWait(() -> {
		});
		// Order matters: the two HTTP errors in call order, and nothing from the connector error.
		assertEquals(Arrays.asList(Messages.getMessage("error_700"), Messages.getMessage("error_unexpected", 404)),
				RecordingOptionPaneUI.shown);
	}

	@Test
	public void proEditionOnlyRoutesRefuse() throws Exception {
		// A fresh home is the free edition, so saving remote access is refused with 403 and no web
		// password is stored.
		RemoteAccessResource remote = RestletClient.getRemoteAccessResource();
		RemoteAccessRepresentation rep = remote.load();
		rep.setRemoteUserPassword("secret");
		assertEquals(403, httpError(() -> remote.save(rep)).getStatus().getCode());
		assertNull(Configuration.getWebPassword());

		// The server rejects this uploaded license text with error code 555; afterwards no license
		// is stored and the edition stays free.
		byte[] license = "id=1\nedition=PRO\n".getBytes(StandardCharsets.UTF_8);
		LicenseUploadResource upload = RestletClient.getLicenseUploadResource();
		// Only that some HTTP error comes back is required here; the precise refusal is checked
		// through the error code in the body.
		httpError(() -> upload.save(new InputRepresentation(new ByteArrayInputStream(license), MediaType.TEXT_PLAIN, license.length)));
		assertEquals(Integer.valueOf(555), resultBody(upload).getErrorCode());
		assertNull(Configuration.getCustomerLicense());
		assertEquals(ZensariaEdition.FREE, RestletClient.getApplicationResource().load().getEdition());
	}
}
