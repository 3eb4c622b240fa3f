/*
 * Declares modelChanged and errorRaised with RemoteException so model listeners can be called back
 * across RMI.
 */
package org.zensaria.ui.model.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

import org.zensaria.ui.model.ModelEvent;
import org.zensaria.ui.model.ModelListener;

public interface RemoteModelListener extends ModelListener, Remote
{
	void modelChanged(ModelEvent me)
			throws RemoteException;
		
	void errorRaised(int errorCode, String errorMessage, Object[] args)
			throws RemoteException;
	
}
