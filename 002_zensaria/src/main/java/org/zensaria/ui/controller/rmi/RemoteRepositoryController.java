/*
 * Remote interface for repository settings. It covers adding and removing repositories,
 * per-repository file type selection, hidden-file search, automatic library refresh and its
 * interval, forced refresh, reset, save, and view registration.
 */
package org.zensaria.ui.controller.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

import org.zensaria.ui.controller.Controller;
import org.zensaria.ui.model.RepositoryModelImpl;
import org.zensaria.ui.model.rmi.RemoteModelListener;

public abstract interface RemoteRepositoryController extends Remote, Controller {

	/**
	 * RepositoryVO is not Remote, so RMI passes it by serialization and the server receives a
	 * copy.
	 */
	public abstract void addRepository(RepositoryModelImpl.RepositoryVO repository) throws RemoteException;

	public abstract void removeRepository(int repositoryIndex) throws RemoteException;

	/**
	 * selected is a boxed Boolean, so a null value can be sent across the call.
	 */
	public abstract void setSupportedFileType(int repositoryIndex, int fileType, Boolean selected)
			throws RemoteException;

	public abstract void setSearchHiddenFiles(boolean search) throws RemoteException;

	public abstract void reset() throws RemoteException;

	public abstract void save() throws RemoteException;

	public abstract void forceLibraryRefresh() throws RemoteException;

	public abstract void addRegisteredView(RemoteModelListener view) throws RemoteException;

	public abstract void removeRegisteredView(RemoteModelListener view) throws RemoteException;

	public abstract void setAutomaticLibraryRefresh(boolean autoRefresh)
			throws RemoteException;

	public abstract void setAutomaticLibraryRefreshInterval(int interval)
			throws RemoteException;

}
