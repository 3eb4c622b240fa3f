package org.zensaria.renderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.nio.file.Files;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.zensaria.db.DatabaseManager;
import org.zensaria.profile.ProfileManager;
import org.zensaria.renderer.entities.Renderer;
import org.zensaria.update.DBSchemaUpdateExecutor;
import org.zensaria.update.DBSchemaUpdateExecutorTest;

/**
 * Renderers stored in a Derby database of a temporary home folder (or a MariaDB database),
 * through RendererManager as the HTTP/SSDP detection and the console call it.
 */
public class RendererManagerTest {

	@BeforeClass
	public static void setUpDatabase() throws Exception {
		System.setProperty("zensaria.home", Files.createTempDirectory("zensaria-renderer").toFile().getAbsolutePath());
		DBSchemaUpdateExecutorTest.useTestDatabase();
		DBSchemaUpdateExecutor.updateDBSchema();
		ProfileManager.loadProfiles();
	}

	@AfterClass
	public static void stop() {
		RendererManager.getInstance().stopExpirationChecker();
		DatabaseManager.stopDatabase();
	}

	@Test
	public void rendererIsStoredFoundUpdatedAndRemoved() throws Exception {
		RendererManager manager = RendererManager.getInstance();
		InetAddress ip = InetAddress.getByName("127.0.0.5");
		// a renderer requesting content over HTTP is stored with the profile its headers match
		manager.rendererAvailable(new Header[] { new BasicHeader("User-Agent", "SEC_HHP_TV/1.0") }, ip.getHostAddress());
		Renderer renderer = manager.getStoredRendererByIPAddress(ip);
		assertEquals("2", renderer.getProfileId());
		assertEquals("Samsung TV", manager.getStoredRendererByUuid(renderer.getUuid()).getName());
		assertTrue(manager.rendererHasAccess(ip));

		// the console disables and renames it
		renderer.setEnabled(false);
		renderer.setName("Living room");
		manager.updateRenderer(renderer);
		assertEquals("Living room", manager.getStoredRenderers().get(0).getName());
		assertFalse(manager.rendererHasAccess(ip));

		manager.removeRenderer(renderer.getUuid());
		assertNull(manager.getStoredRendererByUuid(renderer.getUuid()));
		assertTrue(manager.getStoredRenderers().isEmpty());
		assertTrue(manager.rendererHasAccess(ip));
	}

	@Test
	public void activeRendererExpiresAfterTheCheckerIsRestarted() throws Exception {
		RendererManager manager = RendererManager.getInstance();
		manager.createRenderer(new Renderer("uuid-expiry", "127.0.0.6", "TV", "1", false, false, true, 1L));
		manager.startExpirationChecker();
		waitUntil(RendererManagerTest::checkerIsSleeping, 5000);
		// as when the UPnP server is stopped and started again
		manager.stopExpirationChecker();
		manager.startExpirationChecker();

		// a known renderer announces itself over SSDP, with one second to live
		manager.rendererAvailable("uuid-expiry", "127.0.0.6", 1, "http://127.0.0.6/description.xml", "test");
		assertTrue(manager.getActiveRenderers().containsKey("uuid-expiry"));
		waitUntil(() -> !manager.getActiveRenderers().containsKey("uuid-expiry"), 15000);
		assertFalse(manager.getActiveRenderers().containsKey("uuid-expiry"));
	}

	private static boolean checkerIsSleeping() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("RendererExpirationChecker") && thread.getState() == Thread.State.TIMED_WAITING) {
				return true;
			}
		}
		return false;
	}

	private static void waitUntil(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
		long deadline = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(100);
		}
	}
}
