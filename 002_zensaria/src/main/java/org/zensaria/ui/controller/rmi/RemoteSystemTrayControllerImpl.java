/*
 * Forwards system tray calls over RMI to the SystemTrayController obtained from MediaServer's UI
 * controller. The delegate is looked up once in the constructor. Both flags of
 * setAutomaticLibraryRefresh are passed through untouched.
 */
package org.zensaria.ui.controller.rmi;

import java.rmi.RemoteException;

import javax.rmi.PortableRemoteObject;

import org.zensaria.MediaServer;
import org.zensaria.ui.controller.SystemTrayController;
import org.zensaria.ui.model.rmi.RemoteModelListener;

public class RemoteSystemTrayControllerImpl extends PortableRemoteObject implements RemoteSystemTrayController {
	private static final long serialVersionUID = -328831257502322127L;
	private SystemTrayController delegate;

	public RemoteSystemTrayControllerImpl() throws RemoteException {
		delegate = MediaServer.getUiController().getSystemTrayController();
	}

	public void addRegisteredView(RemoteModelListener view) throws RemoteException {
		delegate.addRegisteredView(view);
	}

	public void removeRegisteredView(RemoteModelListener view) throws RemoteException {
		delegate.removeRegisteredView(view);
	}

	public void stopZensaria() throws RemoteException {
		delegate.stopZensaria();
	}

	/**
	 * This class adds no persistence of its own; whether anything is stored depends on how the
	 * delegate handles save.
	 */
	public void setAutomaticLibraryRefresh(boolean autoRefresh, boolean save) throws RemoteException {
		delegate.setAutomaticLibraryRefresh(autoRefresh, save);
	}

}
