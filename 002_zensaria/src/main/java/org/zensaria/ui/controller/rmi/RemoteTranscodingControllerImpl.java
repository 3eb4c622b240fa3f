/*
 * RMI server object that forwards transcoding setting calls to the TranscodingController held by
 * MediaServer's UI controller. It does no comparison or marking itself. Change tracking and saving
 * happen in the delegate, so a remote client must call save for edits to be persisted there.
 */
package org.zensaria.ui.controller.rmi;

import java.rmi.RemoteException;

import javax.rmi.PortableRemoteObject;

import org.zensaria.MediaServer;
import org.zensaria.ui.controller.TranscodingController;
import org.zensaria.ui.model.rmi.RemoteModelListener;

public class RemoteTranscodingControllerImpl extends PortableRemoteObject implements RemoteTranscodingController {
	private static final long serialVersionUID = 2937978778416824411L;
	/**
	 * Looked up once in the constructor, so remote and local callers share this same controller.
	 */
	private TranscodingController delegate;

	public RemoteTranscodingControllerImpl() throws RemoteException {
		delegate = MediaServer.getUiController().getTranscodingController();
	}

	public void addRegisteredView(RemoteModelListener view) throws RemoteException {
		delegate.addRegisteredView(view);
	}

	public void removeRegisteredView(RemoteModelListener view) throws RemoteException {
		delegate.removeRegisteredView(view);
	}

	public void reset() throws RemoteException {
		delegate.reset();
	}

	public void save() throws RemoteException {
		delegate.save();
	}

	/**
	 * Forwarded without first comparing with the current value. Any skipping of unchanged values
	 * is up to the delegate.
	 */
	public void setAudioDownmixing(boolean stereo) throws RemoteException {
		delegate.setAudioDownmixing(stereo);
	}

	public void setThreadsNumber(int threads) throws RemoteException {
		delegate.setThreadsNumber(threads);
	}

	public void setTranscodingEnabled(boolean enabled) throws RemoteException {
		delegate.setTranscodingEnabled(enabled);
	}

	/**
	 * The location string is sent on unvalidated.
	 */
	public void setTranscodingFolderLocation(String location) throws RemoteException {
		delegate.setTranscodingFolderLocation(location);
	}

}
