/*
 * Remote interface for the metadata settings. It offers toggles for local art extraction (audio
 * and video) and online data and art extraction (video), a forced online video update, reset and
 * save, and view registration. Every method declares RemoteException, so callers in another JVM
 * must handle transport failures.
 */
package org.zensaria.ui.controller.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

import org.zensaria.ui.controller.Controller;
import org.zensaria.ui.model.rmi.RemoteModelListener;

public abstract interface RemoteMetadataController extends Remote, Controller {

	public abstract void setAudioLocalArtExtractorEnabled(boolean audioLocalArtExtractorEnabled)
			throws RemoteException;

	public abstract void setVideoLocalArtExtractorEnabled(boolean videoLocalArtExtractorEnabled)
			throws RemoteException;

	public abstract void setVideoOnlineExtractorEnabled(boolean videoOnlineExtractorEnabled) throws RemoteException;

	public abstract void setVideoOnlineArtExtractorEnabled(boolean videoOnlineArtExtractorEnabled)
			throws RemoteException;

	public abstract void forceOnlineVideoFilesUpdate() throws RemoteException;

	public abstract void reset() throws RemoteException;

	public abstract void save() throws RemoteException;

	public abstract void addRegisteredView(RemoteModelListener view) throws RemoteException;

	public abstract void removeRegisteredView(RemoteModelListener view) throws RemoteException;

}
