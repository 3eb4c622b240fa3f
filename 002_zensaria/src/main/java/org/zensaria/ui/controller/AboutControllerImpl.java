package org.zensaria.ui.controller;

import org.zensaria.ui.model.AboutModel;
import org.zensaria.ui.model.AboutModelImpl;

public class AboutControllerImpl extends AbstractController<AboutModel> implements AboutController {

	private static final long serialVersionUID = 4183140915983847419L;

	/**
	 * Creates its own model; ZensariaControllerImpl.initModels never initialises this one.
	 */
	public AboutControllerImpl(Controller parent) {
		super(parent);

		setModel(new AboutModelImpl());
	}
}
