/*
 * Root controller that creates its ZensariaModelImpl and six child controllers, passing itself as
 * each child's parent so the children can reach one another through its getters. Construction only
 * builds the objects; initModels must be called afterwards to load default values into the child
 * models.
 */
package org.zensaria.ui.controller;

import org.zensaria.ui.model.ZensariaModel;
import org.zensaria.ui.model.ZensariaModelImpl;

public class ZensariaControllerImpl extends AbstractController<ZensariaModel> implements ZensariaController {
	private static final long serialVersionUID = 6561113817947546635L;
	private RepositoryController repositoryController;
	private StatusController statusController;
	private MetadataController metadataController;
	private AboutController aboutController;
	private SystemTrayController systemTrayController;
	private TranscodingController transcodingController;

	public ZensariaControllerImpl(Controller parent) {
		super(parent);
		setModel(new ZensariaModelImpl());

		// Children are built one at a time, so while any child's constructor runs, the fields for
		// the siblings built after it are still null. No child constructor may therefore use this
		// controller's getters.
		this.statusController = new StatusControllerImpl(this);
		this.repositoryController = new RepositoryControllerImpl(this);
		this.metadataController = new MetadataControllerImpl(this);
		this.aboutController = new AboutControllerImpl(this);
		this.systemTrayController = new SystemTrayControllerImpl(this);
		this.transcodingController = new TranscodingControllerImpl(this);
	}

	@Override
	public void initModels() {
		// Loads defaults into five of the six child models; neither the about model nor this
		// controller's own ZensariaModel is initialised here.
		this.statusController.getModel().initDefault();
		this.repositoryController.getModel().initDefault();
		this.metadataController.getModel().initDefault();
		this.transcodingController.getModel().initDefault();
		this.systemTrayController.getModel().initDefault();
	}

	@Override
	public RepositoryController getRepositoryController() {
		return this.repositoryController;
	}

	@Override
	public StatusController getStatusController() {
		return this.statusController;
	}

	@Override
	public MetadataController getMetadataController() {
		return this.metadataController;
	}

	@Override
	public AboutController getAboutController() {
		return this.aboutController;
	}

	@Override
	public SystemTrayController getSystemTrayController() {
		return this.systemTrayController;
	}

	@Override
	public TranscodingController getTranscodingController() {
		return this.transcodingController;
	}
}
