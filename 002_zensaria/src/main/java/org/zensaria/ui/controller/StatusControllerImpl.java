/*
 * Implements StatusController by delegating every call to its own StatusModelImpl. Only
 * setSelectedProfile marks the model changed. setBoundIPAddress writes the address without marking
 * it, and start, stop, reset and save pass straight through to the model.
 */
package org.zensaria.ui.controller;

import org.zensaria.ui.model.StatusModel;
import org.zensaria.ui.model.StatusModelImpl;

public class StatusControllerImpl extends AbstractController<StatusModel> implements StatusController {
	private static final long serialVersionUID = -2907081591846113252L;

	public StatusControllerImpl(Controller parent) {
		super(parent);
		setModel(new StatusModelImpl());
	}

	@Override
	public void startServer() {
		getModel().startServer();
	}

	@Override
	public void stopServer() {
		getModel().stopServer();
	}

	@Override
	public void setSelectedProfile(StatusModelImpl.ProfileDescription profile) {
		getModel().setSelectedProfile(profile);
		getModel().markAsChanged();
	}

    @Override
    public void setBoundIPAddress(String ipAddress) {
        getModel().setBoundIPAddress(ipAddress);
    }
	
    @Override
    public void reset() {
        getModel().initDefault();
    }

    @Override
    public void save() {
        getModel().save();
    }
	
}
