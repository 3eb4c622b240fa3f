/*
 * Remote-callable about model type that adds nothing to Model.
 */
package org.zensaria.ui.model.rmi;

import java.rmi.Remote;

import org.zensaria.ui.model.Model;

public interface RemoteAboutModel extends Model, Remote
{
	
}
