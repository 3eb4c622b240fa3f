package org.zensaria.util;

import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Collections;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static JDBC helpers for the DAO classes. The set...ValueOnStatement methods write SQL NULL for a
 * null value, and the get...FromResultSet methods return null for SQL NULL.
 */
public final class JdbcUtils {

	private static final Logger log = LoggerFactory.getLogger(JdbcUtils.class);

	private JdbcUtils() {
	}

	/**
	 * Closes the statement, and with it any open result set. A null statement is ignored and a
	 * failure to close is only logged.
	 */
	public static void closeStatement(Statement ps) {
		if (ps != null) {
			try {
				ps.close();
			} catch (SQLException e) {
				log.debug("Cannot close statement: " + e.getMessage());
			}
		}
	}

	/**
	 * Reads the first generated key of the statement, which must have been prepared with
	 * Statement.RETURN_GENERATED_KEYS. Returns null when the statement generated no key.
	 */
	public static Long retrieveGeneratedID(PreparedStatement ps) throws SQLException {
		ResultSet rs = ps.getGeneratedKeys();
		try {
			if (rs.next()) {
				return Long.valueOf(rs.getLong(1));
			}
			return null;
		} finally {
			rs.close();
		}
	}

	/**
	 * Cuts the value to at most maxLength characters. A null value, or a null maxLength, returns
	 * the value unchanged.
	 */
	public static String trimToMaxLength(String value, Integer maxLength) {
		if (value == null || maxLength == null || value.length() <= maxLength.intValue()) {
			return value;
		}
		return value.substring(0, maxLength.intValue());
	}

	public static byte[] convertBlob(Blob blob) throws SQLException {
		if (blob == null) {
			return null;
		}
		return blob.getBytes(1, (int) blob.length());
	}

	/**
	 * Returns numberOfParameters comma separated placeholders, e.g. "?,?,?" for 3.
	 */
	public static String createInClause(int numberOfParameters) {
		return String.join(",", Collections.nCopies(Math.max(numberOfParameters, 0), "?"));
	}

	public static Integer getIntFromResultSet(ResultSet rs, String columnName) throws SQLException {
		int value = rs.getInt(columnName);
		return rs.wasNull() ? null : Integer.valueOf(value);
	}

	public static Long getLongFromResultSet(ResultSet rs, String columnName) throws SQLException {
		long value = rs.getLong(columnName);
		return rs.wasNull() ? null : Long.valueOf(value);
	}

	public static URL getURLFromResultSet(ResultSet rs, String columnName) throws SQLException, MalformedURLException {
		String value = rs.getString(columnName);
		return value == null ? null : new URL(value);
	}

	public static void setIntValueOnStatement(PreparedStatement ps, int index, Integer value) throws SQLException {
		if (value == null) {
			ps.setNull(index, Types.INTEGER);
		} else {
			ps.setInt(index, value.intValue());
		}
	}

	public static void setLongValueOnStatement(PreparedStatement ps, int index, Long value) throws SQLException {
		if (value == null) {
			ps.setNull(index, Types.BIGINT);
		} else {
			ps.setLong(index, value.longValue());
		}
	}

	public static void setStringValueOnStatement(PreparedStatement ps, int index, String value) throws SQLException {
		if (value == null) {
			ps.setNull(index, Types.VARCHAR);
		} else {
			ps.setString(index, value);
		}
	}

	public static void setTimestampValueOnStatement(PreparedStatement ps, int index, Date value) throws SQLException {
		if (value == null) {
			ps.setNull(index, Types.TIMESTAMP);
		} else {
			ps.setTimestamp(index, new Timestamp(value.getTime()));
		}
	}

	/**
	 * Stores the URL as its string form.
	 */
	public static void setURLValueOnStatement(PreparedStatement ps, int index, URL value) throws SQLException {
		if (value == null) {
			ps.setNull(index, Types.VARCHAR);
		} else {
			ps.setString(index, value.toString());
		}
	}
}
