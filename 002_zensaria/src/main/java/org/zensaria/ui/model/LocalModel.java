/*
 * Extends Model with two calls: one reports a change event, the other a numbered error with a
 * message and parameters.
 */
package org.zensaria.ui.model;

public interface LocalModel extends Model {

	void notifyChanged(ModelEvent ev);
	
	void notifyError(int errorId, String message, Object[] parameters);

}
