/*
 * Exposes the server-wide queries over RMI: initialization in progress, version string and
 * new-version check. Each is forwarded to the model that MediaServer's UI controller returns at
 * construction, and the PortableRemoteObject constructor exports the object.
 */
package org.zensaria.ui.model.rmi;

import java.rmi.RemoteException;

import javax.rmi.PortableRemoteObject;

import org.zensaria.MediaServer;
import org.zensaria.ui.model.ZensariaModel;

public class RemoteZensariaModelImpl extends PortableRemoteObject
	implements RemoteZensariaModel
{
	private static final long serialVersionUID = 305382021753948238L;
	private ZensariaModel delegate = MediaServer.getUiController().getModel();


	public RemoteZensariaModelImpl() throws RemoteException
	{
	}


	@Override
	public boolean isServerInitializationInProgress() throws RemoteException
	{
		return this.delegate.isServerInitializationInProgress();
	}


	@Override
	public String getVersion() throws RemoteException
	{
		return this.delegate.getVersion();
	}


	@Override
	public String checkForNewVersion() throws RemoteException
	{
		return this.delegate.checkForNewVersion();
	}
}
