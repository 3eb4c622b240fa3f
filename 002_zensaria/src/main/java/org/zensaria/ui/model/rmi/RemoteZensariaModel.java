/*
 * Remote read access to server-wide state: whether initialization is still running, the version
 * string and a new-version check.
 */
package org.zensaria.ui.model.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

import org.zensaria.ui.model.Model;

public abstract interface RemoteZensariaModel extends Model, Remote
{
	boolean isServerInitializationInProgress() 
			throws RemoteException;

	String getVersion() 
			throws RemoteException;
	
	String checkForNewVersion()
			throws RemoteException;
	
}
