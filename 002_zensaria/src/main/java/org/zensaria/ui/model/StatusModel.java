/*
 * Contract for the status model. It can start and stop the server and track its status, choose a
 * profile and a bound IP address, and offers the same initDefault, markAsChanged and save steps as
 * the other models.
 */
package org.zensaria.ui.model;

import org.zensaria.ServerStatus;

public interface StatusModel extends LocalModel {

	void initDefault();

	void markAsChanged();

	void save();

	void startServer();

	void stopServer();

	int getServerStatus();

	StatusModelImpl.ProfileDescription getSelectedProfile();

	void setSelectedProfile(StatusModelImpl.ProfileDescription selectedProfile);

	void setBoundIPAddress(String boundIPAddress);

	String getBoundIPAddress();
	
	void setServerStatus(ServerStatus status);
	
	StatusModelImpl.ProfileDescription[] getProfiles(); 
}
