/*
 * Exposes the metadata controller over RMI by forwarding each call one-to-one to the
 * MetadataController held by MediaServer's UI controller. No state is kept besides the delegate.
 * The UI controller must be available before construction, and the object is exported as it is
 * built.
 */
package org.zensaria.ui.controller.rmi;

import java.rmi.RemoteException;

import javax.rmi.PortableRemoteObject;

import org.zensaria.MediaServer;
import org.zensaria.ui.controller.MetadataController;
import org.zensaria.ui.model.rmi.RemoteModelListener;

public class RemoteMetadataControllerImpl extends PortableRemoteObject implements RemoteMetadataController {
	private static final long serialVersionUID = -6494599763216711699L;
	/**
	 * Fetched once in the constructor and never replaced, so remote callers and local callers act
	 * on the same controller instance.
	 */
	private MetadataController delegate;

	public RemoteMetadataControllerImpl() throws RemoteException {
		delegate = MediaServer.getUiController().getMetadataController();
	}

	public void addRegisteredView(RemoteModelListener view) throws RemoteException {
		delegate.addRegisteredView(view);
	}

	public void removeRegisteredView(RemoteModelListener view) throws RemoteException {
		delegate.removeRegisteredView(view);
	}

	/**
	 * Runs synchronously on the RMI call thread, so the remote caller waits until the delegate
	 * returns. An exception thrown by the delegate is passed back to the caller.
	 */
	public void forceOnlineVideoFilesUpdate() throws RemoteException {
		delegate.forceOnlineVideoFilesUpdate();
	}

	public void reset() throws RemoteException {
		delegate.reset();
	}

	/**
	 * Persists whatever the earlier setter calls changed in the delegate. Setters alone do nothing
	 * to save the values.
	 */
	public void save() throws RemoteException {
		delegate.save();
	}

	public void setAudioLocalArtExtractorEnabled(boolean audioLocalArtExtractorEnabled) throws RemoteException {
		delegate.setAudioLocalArtExtractorEnabled(audioLocalArtExtractorEnabled);
	}

	public void setVideoLocalArtExtractorEnabled(boolean videoLocalArtExtractorEnabled) throws RemoteException {
		delegate.setVideoLocalArtExtractorEnabled(videoLocalArtExtractorEnabled);
	}

	public void setVideoOnlineArtExtractorEnabled(boolean videoOnlineArtExtractorEnabled) throws RemoteException {
		delegate.setVideoOnlineArtExtractorEnabled(videoOnlineArtExtractorEnabled);
	}

	public void setVideoOnlineExtractorEnabled(boolean videoOnlineExtractorEnabled) throws RemoteException {
		delegate.setVideoOnlineExtractorEnabled(videoOnlineExtractorEnabled);
	}

}
