package org.zensaria.update.dao;

import java.util.List;

/**
 * Log of the schema scripts run against the database.
 */
public interface DBLogDAO {

	/**
	 * Names of the scripts already run, in the order they ran.
	 */
	public List<String> getExecutedScripts();

	/**
	 * Records that a script has run, with the current time.
	 */
	public void logScriptExecution(String scriptName);
}
