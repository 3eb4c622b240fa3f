package org.zensaria.ui.model;

public interface ZensariaModel extends LocalModel {

	void setServerInitializationInProgress(boolean initInProgress);

	boolean isServerInitializationInProgress();

	String getVersion();

	/**
	 * Checks for server update and returns information about the version available for download
	 */
	String checkForNewVersion();

	/**
	 * The implementation only announces shutdown to listeners.
	 */
	void serverExitRequested();

}
