/*
 * Contract for a view that holds a controller and a model, each read and replaced through paired
 * accessors.
 */
package org.zensaria.ui.view;

import org.zensaria.ui.controller.Controller;
import org.zensaria.ui.model.Model;

public interface View {
    
    public Controller getController();

    public void setController(Controller controller);
    
    public Model getModel();

    public void setModel(Model model);

}
