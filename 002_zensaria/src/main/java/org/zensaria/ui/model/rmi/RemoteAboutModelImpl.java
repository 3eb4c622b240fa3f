/*
 * About model server object; the PortableRemoteObject constructor exports it for RMI, with no
 * further behavior.
 */
package org.zensaria.ui.model.rmi;

import java.rmi.RemoteException;

import javax.rmi.PortableRemoteObject;

public class RemoteAboutModelImpl extends PortableRemoteObject
	implements RemoteAboutModel
{
	private static final long serialVersionUID = -8803728739675871312L;


	public RemoteAboutModelImpl() throws RemoteException
	{
	}
}
