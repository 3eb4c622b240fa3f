package org.zensaria.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.zensaria.config.Configuration;
import org.zensaria.db.DatabaseManager;
import org.zensaria.db.DatabaseManager.DBType;
import org.zensaria.db.dao.DAOFactory;
import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.local.service.MediaService;
import org.zensaria.library.metadata.MediaFileType;

/**
 * Start-up of the database as MediaServer.main does it, on a fresh home folder and the URL of
 * zensaria.properties (or a fresh MariaDB database, see useTestDatabase).
 */
public class DBSchemaUpdateExecutorTest {

	private static File home;

	@BeforeClass
	public static void setUpHome() throws Exception {
		home = Files.createTempDirectory("zensaria-schema").toFile();
		System.setProperty("zensaria.home", home.getAbsolutePath());
		useTestDatabase();
	}

	/**
	 * The database tests run a second time on MariaDB, with zensaria.test.dbURL set to a URL
	 * without parameters, e.g. jdbc:mysql://USER:PASSWORD@127.0.0.1:3306/zensaria_test: each test
	 * class then gets a new database of its own, dropped when its JVM exits.
	 */
	public static void useTestDatabase() {
		String url = System.getProperty("zensaria.test.dbURL");
		if (url != null) {
			String dbURL = url + "_" + ProcessHandle.current().pid() + "_" + System.currentTimeMillis();
			System.setProperty("dbURL", dbURL + "?createDatabaseIfNotExist=true");
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				try (Connection con = DriverManager.getConnection(dbURL)) {
					con.createStatement().execute("DROP DATABASE " + con.getCatalog());
				} catch (SQLException e) {
					System.err.println("Cannot drop the test database: " + e);
				}
			}));
		}
	}

	@AfterClass
	public static void stopDatabase() {
		DatabaseManager.stopDatabase();
	}

	@Test
	public void firstStartCreatesSchemaAndSecondStartRunsNothing() {
		DBSchemaUpdateExecutor.updateDBSchema();

		// a Derby database lives in the home folder, not in the working directory
		assertTrue(DatabaseManager.getDBType() == DBType.MYSQL || new File(home, "database").isDirectory());
		assertEquals(Arrays.asList("001_schema.sql"), DAOFactory.getDBLogDAO().getExecutedScripts());
		// reference data the code expects
		assertEquals(AccessGroup.NO_LIMIT_ACCESS_GROUP_ID, DAOFactory.getAccessGroupDAO().findAll().get(0).getId());
		assertEquals(Integer.valueOf(1), Configuration.getDatabaseUpdateId());
		assertEquals(2, MediaService.getMetadataExtractorConfigs(MediaFileType.VIDEO).size());

		// running the script again would fail on the existing tables
		DBSchemaUpdateExecutor.updateDBSchema();
		assertEquals(Arrays.asList("001_schema.sql"), DAOFactory.getDBLogDAO().getExecutedScripts());
	}
}
