/*
 * Static holder of the application's single database connection pool. At class load it picks the
 * JDBC URL, points Derby's home at the server home, builds the pool and derives the dialect from
 * the URL. DAOs borrow connections with getConnection and hand each back through
 * releaseConnection. stopDatabase drains the pool and, for Derby, shuts the Derby system down.
 */
package org.zensaria.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.zensaria.ApplicationSettings;
import org.zensaria.SystemProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseManager {

	public enum DBType {
		DERBY, MYSQL;
	}

	private static final Logger log = LoggerFactory.getLogger(DatabaseManager.class);

	private static String DB_SCHEMA_URL;
	private static final DBType DB_TYPE;
	private static final DBConnectionPool pool;

	private static final int MAX_POOL_CONNECTION = 20;
	private static final long CONNECTION_TIMEOUT = 2000;

	static {
		// A -DdbURL system property overrides the db_schema_url application setting.
		String systemURL = System.getProperty("dbURL");
		if (systemURL != null) {
			DB_SCHEMA_URL = systemURL;
		} else {
			DB_SCHEMA_URL = ApplicationSettings.getStringProperty("db_schema_url");
		}
		// A relative Derby database name resolves against derby.system.home, so without it the
		// database would be created in the working directory instead of the server home folder.
		if (System.getProperty("derby.system.home") == null && System.getProperty(SystemProperties.ZENSARIA_HOME) != null) {
			System.setProperty("derby.system.home", System.getProperty(SystemProperties.ZENSARIA_HOME));
		}
		// The pool holds at most MAX_POOL_CONNECTION (20) connections and is built after
		// derby.system.home is set.
		pool = new DBConnectionPool("Zensaria DB Pool", DB_SCHEMA_URL, MAX_POOL_CONNECTION);
		// A URL matching neither dialect throws here, failing class initialization so every later
		// use of DatabaseManager fails as well.
		DB_TYPE = getDBType(DB_SCHEMA_URL);
		log.info("Using " + DB_TYPE + " database language");
	}

	public static Connection getConnection() throws SQLException {
		return getConnection(true);
	}

	public static Connection getConnection(boolean autoCommit) throws SQLException {
		// CONNECTION_TIMEOUT (2000) is passed to the pool as the wait limit for a free connection.
		return pool.getConnection(CONNECTION_TIMEOUT, autoCommit);
	}

	public static void releaseConnection(Connection con) {
		pool.freeConnection(con);
	}

	public static DBType getDBType() {
		return DB_TYPE;
	}

	public static void stopDatabase() {
		try {
			log.info("Shutting down database");
			releasePool();
			// Derby reports a completed system shutdown by throwing an SQLException, which is why
			// the catch logs it only at debug level.
			if (DB_TYPE == DBType.DERBY)
				DriverManager.getConnection("jdbc:derby:;shutdown=true");
		} catch (SQLException e) {
			log.debug("DB shutdown returned: " + e.getMessage());
		}
	}

	public static void releasePool() {
		pool.release();
	}

	private static DBType getDBType(String dbSchemaUrl) {
		// "derby" is tested first, so a URL such as jdbc:derby:zensaria;create=true gives DERBY,
		// and one containing both words also gives DERBY.
		if (dbSchemaUrl.indexOf("derby") > -1) {
			return DBType.DERBY;
		} else if (dbSchemaUrl.indexOf("mysql") > -1) {
			return DBType.MYSQL;
		} else {
			throw new RuntimeException(String.format("Unsupported DB URL: %s", new Object[] { dbSchemaUrl }));
		}
	}
}
