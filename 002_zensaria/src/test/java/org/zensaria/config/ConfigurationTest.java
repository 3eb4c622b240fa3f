package org.zensaria.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.zensaria.db.DatabaseManager;
import org.zensaria.update.DBSchemaUpdateExecutor;
import org.zensaria.update.DBSchemaUpdateExecutorTest;

/**
 * Settings through Configuration, stored in the database of a temporary home folder; the restart
 * is a second JVM on the same home folder.
 */
public class ConfigurationTest {

	private static File home;

	@BeforeClass
	public static void setUpHome() throws Exception {
		home = Files.createTempDirectory("zensaria-config").toFile();
		System.setProperty("zensaria.home", home.getAbsolutePath());
		DBSchemaUpdateExecutorTest.useTestDatabase();
	}

	@AfterClass
	public static void stopDatabase() {
		DatabaseManager.stopDatabase();
	}

	@Test
	public void savedSettingSurvivesRestartAndUnsavedGivesDefault() throws Exception {
		// read before the schema exists (the REST server starts first): the default, and the
		// failed read must not be kept
		assertEquals(Integer.valueOf(10), Configuration.getAutomaticLibraryRefreshInterval());
		DBSchemaUpdateExecutor.updateDBSchema();
		new DatabaseConfigStorage().storeValue("automatic_library_refresh_interval", "30");
		assertEquals(Integer.valueOf(30), Configuration.getAutomaticLibraryRefreshInterval());

		Configuration.setMetadataPreferredLanguage("de");
		// Derby lets one JVM at a time open the database
		DatabaseManager.stopDatabase();

		String java = new File(System.getProperty("java.home"), "bin/java").getPath();
		ProcessBuilder restart = new ProcessBuilder(java, "-Dzensaria.home=" + home.getAbsolutePath(), "-cp", System.getProperty("java.class.path"),
			ConfigurationTest.class.getName()).directory(home).redirectError(new File(home, "restart.log"));
		if (System.getProperty("dbURL") != null) {
			restart.command().add(1, "-DdbURL=" + System.getProperty("dbURL"));
		}
		Process restarted = restart.start();
		String result = null;
		try (BufferedReader out = new BufferedReader(new InputStreamReader(restarted.getInputStream(), "UTF-8"))) {
			for (String line; (line = out.readLine()) != null;) {
				if (line.startsWith("RESULT ")) {
					result = line;
				}
			}
		}
		assertTrue(restarted.waitFor(60, TimeUnit.SECONDS));
		assertEquals("RESULT de 24", result);
	}

	/** The restarted server: prints a saved setting and one never saved. */
	public static void main(String[] args) {
		System.out.println("RESULT " + Configuration.getMetadataPreferredLanguage() + " " + Configuration.getOnlineFeedExpiryInterval());
		DatabaseManager.stopDatabase();
	}
}
