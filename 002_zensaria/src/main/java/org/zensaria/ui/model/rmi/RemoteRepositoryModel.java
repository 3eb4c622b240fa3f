/*
 * Read-only remote view of the repository: its table rows, whether the updates and additions
 * checkers run, the hidden-files search flag, and the automatic refresh flag and interval.
 */
package org.zensaria.ui.model.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

import org.zensaria.ui.model.Model;
import org.zensaria.ui.model.RepositoryModelImpl;

public abstract interface RemoteRepositoryModel extends Model, Remote
{
	RepositoryModelImpl.RepositoryVO[] getTableData()
			throws RemoteException;

	boolean isLibraryUpdatesCheckerRunning()
			throws RemoteException;

	boolean isLibraryAdditionsCheckerRunning()
			throws RemoteException;

	boolean isSearchHiddenFiles()
			throws RemoteException;

	boolean isAutomaticLibraryRefresh()
			throws RemoteException;

	int getAutomaticLibraryRefreshInterval()
			throws RemoteException;	
	
}
