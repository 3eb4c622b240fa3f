/*
 * Runs a one-off update check as a Runnable task: it asks the remote model for a newer version
 * and, when one is reported, shows an info dialog through the Swing view with that version as the
 * message argument.
 */
package org.zensaria.console;

import java.rmi.RemoteException;

import org.zensaria.ui.model.rmi.RemoteZensariaModel;
import org.zensaria.ui.view.swing.ZensariaFrameView;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateCheckerThread implements Runnable {
	private static final Logger log = LoggerFactory.getLogger(UpdateCheckerThread.class);

	private RemoteZensariaModel model;
	private ZensariaFrameView view;

	public UpdateCheckerThread(RemoteZensariaModel model, ZensariaFrameView view) {
		this.model = model;
		this.view = view;
	}

	public void run() {
		log.debug("Checking for a new version");
		String newVersion;

		try {
			// A null result means no newer version, so nothing is shown.
			newVersion = model.checkForNewVersion();

			if (newVersion != null) {
				log.debug(String.format("Found a new version: %s", newVersion));
				view.displayInfoDialog("info_1", newVersion);
			}
		} catch (RemoteException e) {
			log.error("Remote exception occured: " + e.getMessage());
		}
	}
}
