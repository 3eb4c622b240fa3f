/*
 * Remote interface for status control. It covers starting and stopping the server, choosing a
 * profile and the bound IP address, reset, save, and view registration.
 */
package org.zensaria.ui.controller.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

import org.zensaria.ui.controller.Controller;
import org.zensaria.ui.model.StatusModelImpl;
import org.zensaria.ui.model.rmi.RemoteModelListener;

public abstract interface RemoteStatusController extends Remote, Controller {

	public abstract void startServer() throws RemoteException;

	public abstract void stopServer() throws RemoteException;

	/**
	 * ProfileDescription is passed by serialization, so the server works on a copy of the caller's
	 * object.
	 */
	public abstract void setSelectedProfile(StatusModelImpl.ProfileDescription profile)throws RemoteException;

	public abstract void setBoundIPAddress(String ipAddress)throws RemoteException;

	public abstract void reset() throws RemoteException;

	public abstract void save() throws RemoteException;

	public abstract void addRegisteredView(RemoteModelListener view) throws RemoteException;

	public abstract void removeRegisteredView(RemoteModelListener view) throws RemoteException;

}
