/*
 * Relays status commands from an RMI client to the StatusController of MediaServer's UI
 * controller. Each method forwards its arguments unchanged. The delegate is captured once when the
 * object is built, and the object is exported as it is constructed.
 */
package org.zensaria.ui.controller.rmi;

import java.rmi.RemoteException;

import javax.rmi.PortableRemoteObject;

import org.zensaria.MediaServer;
import org.zensaria.ui.controller.StatusController;
import org.zensaria.ui.model.StatusModelImpl;
import org.zensaria.ui.model.rmi.RemoteModelListener;

public class RemoteStatusControllerImpl extends PortableRemoteObject implements RemoteStatusController {
	private static final long serialVersionUID = -4097180462318646746L;
	/**
	 * Resolved once from MediaServer's UI controller and used for every call after that.
	 */
	private StatusController delegate;

	public RemoteStatusControllerImpl() throws RemoteException {
		delegate = MediaServer.getUiController().getStatusController();
	}

	public void addRegisteredView(RemoteModelListener view) throws RemoteException {
		delegate.addRegisteredView(view);
	}

	public void removeRegisteredView(RemoteModelListener view) throws RemoteException {
		delegate.removeRegisteredView(view);
	}

	public void reset() throws RemoteException {
		delegate.reset();
	}

	public void save() throws RemoteException {
		delegate.save();
	}

	/**
	 * The address string is forwarded without parsing or validation.
	 */
	public void setBoundIPAddress(String ipAddress) throws RemoteException {
		delegate.setBoundIPAddress(ipAddress);
	}

	public void setSelectedProfile(StatusModelImpl.ProfileDescription profile) throws RemoteException {
		delegate.setSelectedProfile(profile);
	}

	/**
	 * RMI calls are synchronous, so the client blocks until the delegate's start or stop returns.
	 */
	public void startServer() throws RemoteException {
		delegate.startServer();
	}

	public void stopServer() throws RemoteException {
		delegate.stopServer();
	}

}
