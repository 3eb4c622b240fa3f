/*
 * Remote interface for transcoding settings. It covers enabling transcoding, the folder location,
 * audio downmixing, the thread count, reset, save, and view registration.
 */
package org.zensaria.ui.controller.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

import org.zensaria.ui.controller.Controller;
import org.zensaria.ui.model.rmi.RemoteModelListener;

public abstract interface RemoteTranscodingController extends Remote, Controller {

	public abstract void reset() throws RemoteException;

	public abstract void save() throws RemoteException;

	public abstract void addRegisteredView(RemoteModelListener view) throws RemoteException;

	public abstract void removeRegisteredView(RemoteModelListener view) throws RemoteException;

	public abstract void setTranscodingEnabled(boolean enabled) throws RemoteException;

	public abstract void setTranscodingFolderLocation(String location) throws RemoteException;

	public abstract void setAudioDownmixing(boolean stereo) throws RemoteException;

	/**
	 * The thread count is sent as given; any bounds are left to the implementation.
	 */
	public abstract void setThreadsNumber(int threads) throws RemoteException;

}
