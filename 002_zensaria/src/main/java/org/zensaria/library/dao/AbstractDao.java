/*
 * Supplies SQL fragments whose syntax depends on the database type reported by DatabaseManager,
 * Derby or MySQL; any other type throws a RuntimeException. The timestamp and random-function
 * expressions are cached in static fields on first use and shared by all subclasses. After that
 * first call they keep the dialect of the type seen then.
 */
package org.zensaria.library.dao;

import org.zensaria.db.DatabaseManager;
import org.zensaria.db.DatabaseManager.DBType;

/**
 * Generic DAO
 */
public abstract class AbstractDao {

	private static String currentTimestamp = null;
	private static String randomFunction = null;

	/**
	 * Indicates whether SQL statements should include condition to filter out media items belonging to a series or not
	 * 
	 * @param filterOutSeries
	 *          true if series should be filtered out, otherwise false
	 */
	protected String seriesContentTypeCondition(boolean filterOutSeries) {
		// A single space keeps the query unchanged when concatenated between other clauses.
		if (!filterOutSeries) {
			return " ";
		} else {
			return " AND media_item.series_id IS NULL ";
		}
	}

	/**
	 * Derby takes the standard OFFSET/FETCH form and MySQL takes LIMIT/OFFSET; offset 20 and size
	 * 10 give "OFFSET 20 ROWS FETCH FIRST 10 ROWS ONLY" or "LIMIT 10 OFFSET 20".
	 */
	protected static String paginationQuery(int offset, int size) {
		StringBuffer sb = new StringBuffer();
		if (DatabaseManager.getDBType() == DBType.DERBY) {
			sb.append("OFFSET ").append(offset).append(" ROWS FETCH FIRST ").append(size).append(" ROWS ONLY");
		} else if (DatabaseManager.getDBType() == DBType.MYSQL) {
			sb.append("LIMIT ").append(size).append(" OFFSET ").append(offset);
		} else {
			throw new RuntimeException("Unsupported DB type: " + DatabaseManager.getDBType());
		}
		return sb.toString();
	}

	/**
	 * Same dialect split without an offset: size 5 gives "FETCH FIRST 5 ROWS ONLY" or "LIMIT 5".
	 */
	protected static String limitQuery(int size) {
		StringBuffer sb = new StringBuffer();
		if (DatabaseManager.getDBType() == DBType.DERBY) {
			sb.append("FETCH FIRST ").append(size).append(" ROWS ONLY");
		} else if (DatabaseManager.getDBType() == DBType.MYSQL) {
			sb.append("LIMIT ").append(size);
		} else {
			throw new RuntimeException("Unsupported DB type: " + DatabaseManager.getDBType());
		}
		return sb.toString();
	}

	protected static String currentTimestamp() {
		if (currentTimestamp == null) {
			if (DatabaseManager.getDBType() == DBType.DERBY) {
				currentTimestamp = "CURRENT TIMESTAMP";
			} else if (DatabaseManager.getDBType() == DBType.MYSQL) {
				currentTimestamp = "CURRENT_TIMESTAMP";
			} else {
				throw new RuntimeException("Unsupported DB type: " + DatabaseManager.getDBType());
			}
		}
		return currentTimestamp;
	}

	protected static String randomFunction() {
		if (randomFunction == null) {
			if (DatabaseManager.getDBType() == DBType.DERBY) {
				randomFunction = "random()";
			} else if (DatabaseManager.getDBType() == DBType.MYSQL) {
				randomFunction = "RAND()";
			} else {
				throw new RuntimeException("Unsupported DB type: " + DatabaseManager.getDBType());
			}
		}
		return randomFunction;
	}

}
