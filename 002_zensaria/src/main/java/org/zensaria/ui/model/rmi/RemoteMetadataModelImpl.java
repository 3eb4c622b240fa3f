/*
 * Serves the four metadata extractor flags over RMI by forwarding each call to the local metadata
 * model; the PortableRemoteObject constructor exports the object.
 */
package org.zensaria.ui.model.rmi;

import java.rmi.RemoteException;

import javax.rmi.PortableRemoteObject;

import org.zensaria.MediaServer;
import org.zensaria.ui.model.MetadataModel;

public class RemoteMetadataModelImpl extends PortableRemoteObject
	implements RemoteMetadataModel
{
	private static final long serialVersionUID = -3372660248633706472L;
	/**
	 * Resolved once when the instance is built, so MediaServer's UI controller and its metadata
	 * controller must exist by then; every call reads that same model.
	 */
	private MetadataModel delegate = MediaServer.getUiController().getMetadataController().getModel();


	public RemoteMetadataModelImpl() throws RemoteException
	{
	}


	@Override
	public boolean isAudioLocalArtExtractorEnabled() throws RemoteException
	{
		return this.delegate.isAudioLocalArtExtractorEnabled();
	}


	@Override
	public boolean isVideoLocalArtExtractorEnabled() throws RemoteException
	{
		return this.delegate.isVideoLocalArtExtractorEnabled();
	}


	@Override
	public boolean isVideoOnlineArtExtractorEnabled() throws RemoteException
	{
		return this.delegate.isVideoOnlineArtExtractorEnabled();
	}


	@Override
	public boolean isVideoOnlineExtractorEnabled() throws RemoteException
	{
		return this.delegate.isVideoOnlineExtractorEnabled();
	}
}
