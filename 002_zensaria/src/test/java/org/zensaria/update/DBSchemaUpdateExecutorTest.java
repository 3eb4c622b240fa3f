package org.zensaria.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.zensaria.config.Configuration;
import org.zensaria.db.DatabaseManager;
import org.zensaria.db.dao.DAOFactory;
import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.local.service.MediaService;
import org.zensaria.library.metadata.MediaFileType;

/**
 * Start-up of the database as MediaServer.main does it, on a fresh home folder and the URL of
 * zensaria.properties.
 */
public class DBSchemaUpdateExecutorTest {

	private static File home;

	@BeforeClass
	public static void setUpHome() throws Exception {
		home = Files.createTempDirectory("zensaria-schema").toFile();
		System.setProperty("zensaria.home", home.getAbsolutePath());
	}

	@AfterClass
	public static void stopDatabase() {
		DatabaseManager.stopDatabase();
	}

	@Test
	public void firstStartCreatesSchemaAndSecondStartRunsNothing() {
		DBSchemaUpdateExecutor.updateDBSchema();

		// the database lives in the home folder, not in the working directory
		assertTrue(new File(home, "database").isDirectory());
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
