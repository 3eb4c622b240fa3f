/*
 * Remote read access to transcoding settings: downmix flag, thread count, working folder, enabled
 * flag and the server's CPU core count.
 */
package org.zensaria.ui.model.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

import org.zensaria.ui.model.Model;

public abstract interface RemoteTranscodingModel extends Model, Remote
{

	boolean isAudioDownmixing() throws RemoteException;

	int getThreadsNumber() throws RemoteException;

	String getTranscodingFolderLocation() throws RemoteException;

	boolean isTranscodingEnabled() throws RemoteException;

	int getNumberOfCPUCores() throws RemoteException;
}
