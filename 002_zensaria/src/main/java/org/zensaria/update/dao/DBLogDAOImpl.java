/*
 * JDBC implementation of the script log over the db_log table. Each method takes a connection from
 * DatabaseManager, runs one prepared statement, and in finally closes the statement and releases
 * the connection, so neither is held after an error. Any SQLException is rethrown as
 * PersistenceException with the cause kept.
 */
package org.zensaria.update.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.zensaria.db.DatabaseManager;
import org.zensaria.db.dao.PersistenceException;
import org.zensaria.library.dao.AbstractDao;
import org.zensaria.util.JdbcUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DBLogDAOImpl extends AbstractDao implements DBLogDAO {

	private static final Logger log = LoggerFactory.getLogger(DBLogDAOImpl.class);

	@Override
	public List<String> getExecutedScripts() {
		log.debug("Reading all executed DB scripts");
		Connection con = null;
		PreparedStatement ps = null;
		try {
			con = DatabaseManager.getConnection();
			// Sorting by id gives a fixed order; an empty table yields an empty list, never null.
			ps = con.prepareStatement("SELECT script_name FROM db_log ORDER BY id");
			ResultSet rs = ps.executeQuery();
			List<String> result = new ArrayList<String>();
			while (rs.next()) {
				result.add(rs.getString("script_name"));
			}
			return result;
		} catch (SQLException e) {
			throw new PersistenceException("Cannot read executed DB scripts", e);
		} finally {
			JdbcUtils.closeStatement(ps);
			DatabaseManager.releaseConnection(con);
		}
	}

	@Override
	public void logScriptExecution(String scriptName) {
		log.debug(String.format("Logging execution of DB script %s", scriptName));
		Connection con = null;
		PreparedStatement ps = null;
		try {
			con = DatabaseManager.getConnection();
			ps = con.prepareStatement("INSERT INTO db_log (script_name, date_executed) VALUES (?,?)");
			// Bound as a parameter, so the name needs no quoting inside the SQL.
			ps.setString(1, scriptName);
			// Stamped with the time of this call rather than with a value passed in.
			JdbcUtils.setTimestampValueOnStatement(ps, 2, new Date());
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new PersistenceException(String.format("Cannot log execution of DB script %s", scriptName), e);
		} finally {
			JdbcUtils.closeStatement(ps);
			DatabaseManager.releaseConnection(con);
		}
	}

}
