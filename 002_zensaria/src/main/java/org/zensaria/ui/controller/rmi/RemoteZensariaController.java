/*
 * Remote interface for the top-level UI controller. It covers model initialization and view
 * registration.
 */
package org.zensaria.ui.controller.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

import org.zensaria.ui.controller.Controller;
import org.zensaria.ui.model.rmi.RemoteModelListener;

public abstract interface RemoteZensariaController extends Remote, Controller {

	public abstract void initModels() throws RemoteException;

	public abstract void addRegisteredView(RemoteModelListener view) throws RemoteException;

	public abstract void removeRegisteredView(RemoteModelListener view) throws RemoteException;

}
