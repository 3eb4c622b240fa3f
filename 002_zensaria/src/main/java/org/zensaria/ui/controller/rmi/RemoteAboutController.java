/*
 * Declares the remote calls by which a RemoteModelListener registers or unregisters with the about
 * controller. As a Remote interface, each method must declare RemoteException.
 */
package org.zensaria.ui.controller.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

import org.zensaria.ui.controller.Controller;
import org.zensaria.ui.model.rmi.RemoteModelListener;

public abstract interface RemoteAboutController extends Remote, Controller {

	public abstract void addRegisteredView(RemoteModelListener view) throws RemoteException;

	public abstract void removeRegisteredView(RemoteModelListener view) throws RemoteException;

}
