/*
 * Builds an InitializationModel and an InitializationView bound to it and to this controller, then
 * shows or hides that view's dialog on request.
 */
package org.zensaria.ui.controller;

import org.zensaria.ui.model.InitializationModel;
import org.zensaria.ui.view.swing.InitializationView;

public class InitializationController extends AbstractController {

    public InitializationController() {
	setModel(new InitializationModel());
	// Runs after setModel so that getModel() already returns the model built above.
	setView(new InitializationView((InitializationModel)getModel(), this));
    }

    public void showDialog() {
	((InitializationView) getView()).displayDialog();
    }

    public void hideDialog() {
	((InitializationView) getView()).hideDialog();
    }

}
