package org.zensaria.ui.model;

/**
 * Model behind the system tray. It covers shutting Zensaria down and switching automatic library
 * refresh, either live or persisted.
 */
public abstract interface SystemTrayModel extends LocalModel
{

	/**
	 * Re-inits the state of the model to reflect the default values. It destroys any editing changes and changes the
	 * state of the model to unchanged.
	 */
	void initDefault();

	/**
	 * Stops Zensaria server
	 */
	void stopZensaria();

	/**
	 * Performs change of automatic library refresh configuration
	 * 
	 * @param autoRefresh
	 *            New configuration of library automatic refresh feature
	 * @param save
	 *            Flag indicating whether the configuration value should be persisted or just obeyed for real-time
	 *            changes
	 */
	void setAutomaticLibraryRefresh(boolean autoRefresh, boolean save);

	/**
	 * Returns whether the library should be automatically checked for changes
	 * 
	 * @return true if the library should be automatically checked for changes
	 */
	boolean isAutomaticLibraryRefresh();

}
