/*
 * Controller that exposes a model of type M and lets views register and unregister as listeners on
 * it.
 */
package org.zensaria.ui.controller;

import org.zensaria.ui.model.Model;
import org.zensaria.ui.model.ModelListener;

public abstract interface LocalController<M extends Model> extends Controller {

	public abstract M getModel();

	public abstract void addRegisteredView(ModelListener view);

	public abstract void removeRegisteredView(ModelListener view);
}
