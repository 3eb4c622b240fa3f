/*
 * Application-level model holding only the server initialization flag. Version lookup and update
 * checks delegate to MediaServer and UpdateChecker, and an exit request is broadcast as a
 * shutting-down event.
 */
package org.zensaria.ui.model;

import org.zensaria.MediaServer;
import org.zensaria.update.UpdateChecker;

public class ZensariaModelImpl extends AbstractModel implements ZensariaModel {

	private static final long serialVersionUID = -8600392178847022059L;
	private boolean initInProgress;
	

	/**
	 * Sends the same event id and message whether the flag becomes true or false, so listeners
	 * read isServerInitializationInProgress for the new value.
	 */
	public void setServerInitializationInProgress(boolean initInProgress) {
		this.initInProgress = initInProgress;
		ModelEvent me = new ModelEvent(this, ModelEvent.ZENSARIA_SERVER_INIT_STATUS_CHANGED, "db initialization started", null);
		notifyChanged(me);
	}

	public String checkForNewVersion() {
		return UpdateChecker.checkForUpdate();
	}
	
	public boolean isServerInitializationInProgress() {
		return initInProgress;
	}

	public String getVersion() {
		return MediaServer.VERSION;
	}
	
	public void serverExitRequested() {
		ModelEvent me = new ModelEvent(this, ModelEvent.ZENSARIA_SHUTTING_DOWN, "zensaria shutting down", null);
		notifyChanged(me);
	}
}
