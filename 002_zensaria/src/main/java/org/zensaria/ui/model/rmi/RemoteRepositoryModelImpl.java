/*
 * Forwards the six read-only repository queries over RMI to the repository model of MediaServer's
 * UI controller, adding no logic of its own; the PortableRemoteObject constructor exports it.
 */
package org.zensaria.ui.model.rmi;

import java.rmi.RemoteException;

import javax.rmi.PortableRemoteObject;

import org.zensaria.MediaServer;
import org.zensaria.ui.model.RepositoryModel;
import org.zensaria.ui.model.RepositoryModelImpl;

public class RemoteRepositoryModelImpl extends PortableRemoteObject
	implements RemoteRepositoryModel
{
	private static final long serialVersionUID = 8724097446999167880L;
	/**
	 * Looked up once at construction, so the UI controller must already be set up; all later calls
	 * go to this one model.
	 */
	private RepositoryModel delegate = MediaServer.getUiController().getRepositoryController().getModel();


	public RemoteRepositoryModelImpl() throws RemoteException
	{
	}


	@Override
	public RepositoryModelImpl.RepositoryVO[] getTableData() throws RemoteException
	{
		// The array is passed by value to a remote caller, so edits the client makes to it stay on
		// its side.
		return this.delegate.getTableData();
	}


	@Override
	public boolean isLibraryUpdatesCheckerRunning() throws RemoteException
	{
		return this.delegate.isLibraryUpdatesCheckerRunning();
	}


	@Override
	public boolean isLibraryAdditionsCheckerRunning() throws RemoteException
	{
		return this.delegate.isLibraryAdditionsCheckerRunning();
	}


	@Override
	public boolean isSearchHiddenFiles() throws RemoteException
	{
		return this.delegate.isSearchHiddenFiles();
	}


	@Override
	public int getAutomaticLibraryRefreshInterval() throws RemoteException
	{
		return this.delegate.getAutomaticLibraryRefreshInterval();
	}
	
	@Override
	public boolean isAutomaticLibraryRefresh() throws RemoteException
	{
		return this.delegate.isAutomaticLibraryRefresh();
	}
	
}
