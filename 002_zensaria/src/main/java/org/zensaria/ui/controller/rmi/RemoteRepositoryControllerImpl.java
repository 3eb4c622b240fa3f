/*
 * Forwards every repository controller call over RMI to the RepositoryController held by
 * MediaServer's UI controller, with no checks or changes in between. The delegate is resolved once
 * at construction, so the UI controller must exist first. Index bounds and value ranges are
 * enforced only by the delegate, if anywhere.
 */
package org.zensaria.ui.controller.rmi;

import java.rmi.RemoteException;

import javax.rmi.PortableRemoteObject;

import org.zensaria.MediaServer;
import org.zensaria.ui.controller.RepositoryController;
import org.zensaria.ui.model.RepositoryModelImpl;
import org.zensaria.ui.model.rmi.RemoteModelListener;

public class RemoteRepositoryControllerImpl extends PortableRemoteObject implements RemoteRepositoryController {
	private static final long serialVersionUID = 4010240174947911140L;
	/**
	 * Shared with local users of the same UI controller. Remote edits land in the same controller
	 * they use.
	 */
	private RepositoryController delegate;

	public RemoteRepositoryControllerImpl() throws RemoteException {
		delegate = MediaServer.getUiController().getRepositoryController();
	}

	public void addRegisteredView(RemoteModelListener view) throws RemoteException {
		delegate.addRegisteredView(view);
	}

	public void removeRegisteredView(RemoteModelListener view) throws RemoteException {
		delegate.removeRegisteredView(view);
	}

	/**
	 * The argument is the copy deserialized by RMI. Changes the caller makes to its own object
	 * after the call are not seen here.
	 */
	public void addRepository(RepositoryModelImpl.RepositoryVO repository) throws RemoteException {
		delegate.addRepository(repository);
	}

	public void forceLibraryRefresh() throws RemoteException {
		delegate.forceLibraryRefresh();
	}

	public void removeRepository(int repositoryIndex) throws RemoteException {
		delegate.removeRepository(repositoryIndex);
	}

	public void reset() throws RemoteException {
		delegate.reset();
	}

	public void save() throws RemoteException {
		delegate.save();
	}

	public void setSearchHiddenFiles(boolean search) throws RemoteException {
		delegate.setSearchHiddenFiles(search);
	}

	/**
	 * The Boolean is forwarded as is, without unboxing, so a null reaches the delegate unchanged.
	 */
	public void setSupportedFileType(int repositoryIndex, int fileType, Boolean selected) throws RemoteException {
		delegate.setSupportedFileType(repositoryIndex, fileType, selected);
	}

	public void setAutomaticLibraryRefresh(boolean autoRefresh) throws RemoteException {
		delegate.setAutomaticLibraryRefresh(autoRefresh);
	}

	/**
	 * The interval is not range-checked here, so zero or negative values reach the delegate as
	 * sent.
	 */
	public void setAutomaticLibraryRefreshInterval(int interval) throws RemoteException {
		delegate.setAutomaticLibraryRefreshInterval(interval);
	}

}
