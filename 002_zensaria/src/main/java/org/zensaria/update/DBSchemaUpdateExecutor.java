package org.zensaria.update;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.zensaria.db.DatabaseManager;
import org.zensaria.db.DatabaseManager.DBType;
import org.zensaria.db.dao.DAOFactory;
import org.zensaria.update.dao.DBLogDAO;
import org.zensaria.util.JdbcUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Brings the database schema up to date at startup. Every script of SCRIPTS that is not yet logged
 * in db_log runs once, in list order, and is then logged, so a second start runs nothing. The
 * scripts are read from the classpath folder of the database type, e.g.
 * /org/zensaria/update/sql/derby/.
 */
public class DBSchemaUpdateExecutor {

	private static final Logger log = LoggerFactory.getLogger(DBSchemaUpdateExecutor.class);

	private static final String SCRIPTS_LOCATION = "/org/zensaria/update/sql/";

	/**
	 * All scripts in the order they must run. An update script appends its name here and ends
	 * with UPDATE config SET value = 'N' WHERE name = 'database_update_id'.
	 */
	private static final String[] SCRIPTS = { "001_schema.sql" };

	/**
	 * Throws RuntimeException when a script cannot be run, so the server does not start on a
	 * half-built schema.
	 */
	public static void updateDBSchema() {
		log.info("Checking the database schema");
		DBLogDAO dbLogDAO = DAOFactory.getDBLogDAO();
		List<String> executedScripts = isDBLogPresent() ? dbLogDAO.getExecutedScripts() : new ArrayList<String>();
		for (String script : SCRIPTS) {
			if (!executedScripts.contains(script)) {
				runScript(script);
				dbLogDAO.logScriptExecution(script);
			}
		}
	}

	private static boolean isDBLogPresent() {
		// Derby keeps unquoted table names in upper case.
		String tableName = DatabaseManager.getDBType() == DBType.DERBY ? "DB_LOG" : "db_log";
		Connection con = null;
		try {
			con = DatabaseManager.getConnection();
			// the current database only: with a null catalog MySQL looks in every database
			ResultSet rs = con.getMetaData().getTables(con.getCatalog(), null, tableName, null);
			try {
				return rs.next();
			} finally {
				rs.close();
			}
		} catch (SQLException e) {
			throw new RuntimeException("Cannot check the database schema", e);
		} finally {
			DatabaseManager.releaseConnection(con);
		}
	}

	/**
	 * Runs all statements of the script in one transaction, so on Derby a failing script leaves no
	 * part of it behind (MySQL commits each CREATE at once).
	 */
	private static void runScript(String script) {
		String scriptPath = SCRIPTS_LOCATION + DatabaseManager.getDBType().name().toLowerCase() + "/" + script;
		log.info(String.format("Running DB script %s", scriptPath));
		List<String> statements = readStatements(scriptPath);
		Connection con = null;
		Statement st = null;
		try {
			con = DatabaseManager.getConnection(false);
			st = con.createStatement();
			try {
				for (String statement : statements) {
					st.executeUpdate(statement);
				}
				con.commit();
			} catch (SQLException e) {
				con.rollback();
				throw e;
			}
		} catch (SQLException e) {
			throw new RuntimeException(String.format("Cannot run DB script %s", scriptPath), e);
		} finally {
			JdbcUtils.closeStatement(st);
			DatabaseManager.releaseConnection(con);
		}
	}

	/**
	 * Statements end with ';' at the end of a line. Blank lines and lines starting with "--" are
	 * skipped.
	 */
	private static List<String> readStatements(String scriptPath) {
		InputStream is = DBSchemaUpdateExecutor.class.getResourceAsStream(scriptPath);
		if (is == null) {
			throw new RuntimeException(String.format("Cannot find DB script %s", scriptPath));
		}
		List<String> statements = new ArrayList<String>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
			StringBuilder statement = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("--")) {
					continue;
				}
				if (line.endsWith(";")) {
					statement.append(line, 0, line.length() - 1);
					statements.add(statement.toString());
					statement = new StringBuilder();
				} else {
					statement.append(line).append('\n');
				}
			}
		} catch (IOException e) {
			throw new RuntimeException(String.format("Cannot read DB script %s", scriptPath), e);
		}
		return statements;
	}
}
