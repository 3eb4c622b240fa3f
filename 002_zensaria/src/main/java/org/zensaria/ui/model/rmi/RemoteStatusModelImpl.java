/*
 * Forwards the four status queries over RMI to the status model that MediaServer's UI controller
 * holds when this object is constructed.
 */
package org.zensaria.ui.model.rmi;

import java.rmi.RemoteException;

import javax.rmi.PortableRemoteObject;

import org.zensaria.MediaServer;
import org.zensaria.ui.model.StatusModel;
import org.zensaria.ui.model.StatusModelImpl;

public class RemoteStatusModelImpl extends PortableRemoteObject
	implements RemoteStatusModel
{
	private static final long serialVersionUID = -5258844187686951718L;
	private StatusModel delegate = MediaServer.getUiController().getStatusController().getModel();


	public RemoteStatusModelImpl() throws RemoteException
	{
	}
	
	@Override
	public String getBoundIPAddress() throws RemoteException
	{
		return this.delegate.getBoundIPAddress();
	}

	@Override
	public StatusModelImpl.ProfileDescription[] getProfiles()
		throws RemoteException
	{
		// ProfileDescription is Serializable, so the array reaches a remote caller as a copy, and
		// toString there still yields each display name.
		return this.delegate.getProfiles();
	}


	@Override
	public StatusModelImpl.ProfileDescription getSelectedProfile() throws RemoteException
	{
		return this.delegate.getSelectedProfile();
	}


	@Override
	public int getServerStatus() throws RemoteException
	{
		return this.delegate.getServerStatus();
	}


}
