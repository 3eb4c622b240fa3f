/*
 * Remote interface for the system tray: view registration, stopping the application, and toggling
 * automatic library refresh. The save flag is passed through with the toggle.
 */
package org.zensaria.ui.controller.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

import org.zensaria.ui.controller.Controller;
import org.zensaria.ui.model.rmi.RemoteModelListener;

public abstract interface RemoteSystemTrayController extends Remote, Controller {

	public abstract void addRegisteredView(RemoteModelListener view) throws java.rmi.RemoteException;

	public abstract void removeRegisteredView(RemoteModelListener view) throws java.rmi.RemoteException;

	public abstract void stopZensaria() throws RemoteException;

	public abstract void setAutomaticLibraryRefresh(boolean autoRefresh, boolean save)
			throws RemoteException;

}
