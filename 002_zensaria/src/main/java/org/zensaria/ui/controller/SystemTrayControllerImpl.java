/*
 * Implements SystemTrayController over its own SystemTrayModelImpl. Its auto-refresh toggle keeps
 * the tray and the repository settings in step through the parent ZensariaController.
 */
package org.zensaria.ui.controller;

import org.zensaria.ui.model.SystemTrayModel;
import org.zensaria.ui.model.SystemTrayModelImpl;

public class SystemTrayControllerImpl extends AbstractController<SystemTrayModel> implements SystemTrayController {
	private static final long serialVersionUID = -2776444997808875338L;

	public SystemTrayControllerImpl(Controller parent) {
		super(parent);
		setModel(new SystemTrayModelImpl());
	}

	@Override
	public void stopZensaria() {
		getModel().stopZensaria();
	}

    @Override
    public void setAutomaticLibraryRefresh(boolean autoRefresh, boolean save) {
        // Assumes the parent is a ZensariaController; any other parent throws ClassCastException.
        RepositoryController repoController = ((ZensariaController)getParentController()).getRepositoryController();
        // Acts only when the value changes. With save=true it passes the value on to the
        // repository controller, which marks its model changed, and then resets that controller.
        // With save=false, as RepositoryControllerImpl.save calls it, it reloads the tray model's
        // defaults instead and never calls back.
        if (autoRefresh != getModel().isAutomaticLibraryRefresh()) {
            getModel().setAutomaticLibraryRefresh(autoRefresh, save);
            if (save) {
                repoController.setAutomaticLibraryRefresh(autoRefresh);
                repoController.reset();
            } else {
                getModel().initDefault();
            }
        }
    }

}
