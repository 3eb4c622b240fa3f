/*
 * Remote read access to status data: server status as an int, the selected profile, the bound IP
 * address and the profile list.
 */
package org.zensaria.ui.model.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

import org.zensaria.ui.model.Model;
import org.zensaria.ui.model.StatusModelImpl;

public abstract interface RemoteStatusModel extends Model, Remote
{

	int getServerStatus() throws RemoteException;

	StatusModelImpl.ProfileDescription getSelectedProfile() throws RemoteException;
	
	String getBoundIPAddress() throws RemoteException;

	StatusModelImpl.ProfileDescription[] getProfiles() throws RemoteException;
}
