/*
 * Forwards the five transcoding queries over RMI to the transcoding model of MediaServer's UI
 * controller. The model is looked up once at construction, so that controller must exist by then.
 */
package org.zensaria.ui.model.rmi;

import java.rmi.RemoteException;

import javax.rmi.PortableRemoteObject;

import org.zensaria.MediaServer;
import org.zensaria.ui.model.TranscodingModel;

public class RemoteTranscodingModelImpl extends PortableRemoteObject
	implements RemoteTranscodingModel
{
	private static final long serialVersionUID = 3057820976128573917L;

	private TranscodingModel delegate = MediaServer.getUiController().getTranscodingController().getModel();


	public RemoteTranscodingModelImpl() throws RemoteException
	{
	}


	@Override
	public int getThreadsNumber() throws RemoteException
	{
		return this.delegate.getThreadsNumber();
	}


	@Override
	public String getTranscodingFolderLocation() throws RemoteException
	{
		return this.delegate.getTranscodingFolderLocation();
	}


	@Override
	public boolean isAudioDownmixing() throws RemoteException
	{
		return this.delegate.isAudioDownmixing();
	}


	@Override
	public boolean isTranscodingEnabled() throws RemoteException
	{
		return this.delegate.isTranscodingEnabled();
	}


	@Override
	public int getNumberOfCPUCores() throws RemoteException
	{
		// Runs on the server, so a remote client gets the server's processor count rather than its
		// own machine's.
		return this.delegate.getNumberOfCPUCores();
	}
}
