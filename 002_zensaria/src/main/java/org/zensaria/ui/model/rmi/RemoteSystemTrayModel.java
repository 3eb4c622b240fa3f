/*
 * Remote read access to the tray model's automatic library refresh flag only.
 */
package org.zensaria.ui.model.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

import org.zensaria.ui.model.Model;

public abstract interface RemoteSystemTrayModel extends Model, Remote
{
	boolean isAutomaticLibraryRefresh()
		throws RemoteException;
}
