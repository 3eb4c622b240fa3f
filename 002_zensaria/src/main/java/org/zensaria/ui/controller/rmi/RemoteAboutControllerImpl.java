/*
 * RMI server object that forwards view registration to the AboutController obtained from
 * MediaServer's UI controller. The delegate is looked up once in the constructor, so the UI
 * controller must already exist when this is built. Extending PortableRemoteObject exports the
 * object as it is constructed.
 */
package org.zensaria.ui.controller.rmi;

import java.rmi.RemoteException;

import javax.rmi.PortableRemoteObject;

import org.zensaria.MediaServer;
import org.zensaria.ui.controller.AboutController;
import org.zensaria.ui.model.rmi.RemoteModelListener;

public class RemoteAboutControllerImpl extends PortableRemoteObject implements RemoteAboutController {
	private static final long serialVersionUID = 4418282903367142192L;
	private AboutController delegate;

	public RemoteAboutControllerImpl() throws RemoteException {
		delegate = MediaServer.getUiController().getAboutController();
	}

	public void addRegisteredView(RemoteModelListener view) throws RemoteException {
		delegate.addRegisteredView(view);
	}

	public void removeRegisteredView(RemoteModelListener view) throws RemoteException {
		delegate.removeRegisteredView(view);
	}

}
