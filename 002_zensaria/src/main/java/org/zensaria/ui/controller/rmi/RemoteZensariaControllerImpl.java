/*
 * Remote wrapper around the top-level UI controller itself rather than one of its child
 * controllers. The constructor stores MediaServer.getUiController() directly, and initModels and
 * view registration are forwarded to it. That controller must already exist when this object is
 * built.
 */
package org.zensaria.ui.controller.rmi;

import java.rmi.RemoteException;

import javax.rmi.PortableRemoteObject;

import org.zensaria.MediaServer;
import org.zensaria.ui.controller.ZensariaController;
import org.zensaria.ui.model.rmi.RemoteModelListener;

public class RemoteZensariaControllerImpl extends PortableRemoteObject implements RemoteZensariaController {
	private static final long serialVersionUID = 5152008933423491254L;
	private ZensariaController delegate;

	public RemoteZensariaControllerImpl() throws RemoteException {
		delegate = MediaServer.getUiController();
	}

	public void initModels() throws RemoteException {
		delegate.initModels();
	}

	public void addRegisteredView(RemoteModelListener view) throws RemoteException {
		delegate.addRegisteredView(view);
	}

	public void removeRegisteredView(RemoteModelListener view) throws RemoteException {
		delegate.removeRegisteredView(view);
	}

}
