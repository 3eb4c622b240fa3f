/*
 * Answers the automatic library refresh query over RMI by asking the tray model taken from
 * MediaServer's UI controller when this object is built; that controller must exist first.
 */
package org.zensaria.ui.model.rmi;

import java.rmi.RemoteException;

import javax.rmi.PortableRemoteObject;

import org.zensaria.MediaServer;
import org.zensaria.ui.model.SystemTrayModel;

public class RemoteSystemTrayModelImpl extends PortableRemoteObject
	implements RemoteSystemTrayModel
{
	private static final long serialVersionUID = -2190017300462171720L;
	private SystemTrayModel delegate = MediaServer.getUiController().getSystemTrayController().getModel();


	public RemoteSystemTrayModelImpl() throws RemoteException
	{
	}


	@Override
	public boolean isAutomaticLibraryRefresh() throws RemoteException
	{
		return this.delegate.isAutomaticLibraryRefresh();
	}
}
