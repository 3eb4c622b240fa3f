/*
 * Template for running one write statement: a subclass prepares and executes it in
 * processStatement on a pooled connection, and executeUpdate then closes the statement and
 * releases the connection. On a lock-related SQLState, processStatement runs once more on the same
 * connection; any other failure is rethrown.
 */
package org.zensaria.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import org.zensaria.util.JdbcUtils;

public abstract class JdbcExecutor<T> {

	private static final List<String> lockErrorCodes = Arrays.asList(new String[] { "40XL1", "40XL2", "40001" });

	public void executeUpdate() throws SQLException {
		Connection con = null;
		PreparedStatement ps = null;
		try {
			con = DatabaseManager.getConnection();
			ps = processStatement(con);
		} catch (SQLException e) {
			// retry once when the statement failed on a lock
			if (lockErrorCodes.contains(e.getSQLState())) {
				ps = processStatement(con);
				return;
			}
			throw e;
		} finally {
			JdbcUtils.closeStatement(ps);
			DatabaseManager.releaseConnection(con);
		}
	}

	protected abstract PreparedStatement processStatement(Connection con) throws SQLException;
}
