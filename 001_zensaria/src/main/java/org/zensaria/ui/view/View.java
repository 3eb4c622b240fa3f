/*
 * Generic view contract that ties a view to one controller type.
 */
package org.zensaria.ui.view;

import org.zensaria.ui.controller.Controller;

public interface View<C extends Controller> {
	public C getController();

	public void setController(C controller);

}
