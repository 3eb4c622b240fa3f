/*
 * Serializable callback that receives model change events, and numbered errors with a message and
 * parameters.
 */
package org.zensaria.ui.model;

import java.io.Serializable;

public interface LocalModelListener extends Serializable {

	void modelChanged(ModelEvent ev);
	
	void errorRaised(int errorId, String message, Object[] parameters);
}
