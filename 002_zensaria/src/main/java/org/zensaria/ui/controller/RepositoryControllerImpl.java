/*
 * Implements RepositoryController over a RepositoryModelImpl created in the constructor, marking
 * the model changed after edits. Only the two boolean setters skip values that are unchanged; add,
 * remove, file-type and interval edits mark the model changed every time. save also pushes the
 * saved auto-refresh flag to the sibling system-tray controller, which it reaches through the
 * parent ZensariaController.
 */
package org.zensaria.ui.controller;

import org.zensaria.ui.model.RepositoryModel;
import org.zensaria.ui.model.RepositoryModelImpl;

public class RepositoryControllerImpl extends AbstractController<RepositoryModel> implements RepositoryController {
    private static final long serialVersionUID = 8894956770727354912L;

    public RepositoryControllerImpl(Controller parent) {
        super(parent);
        setModel(new RepositoryModelImpl());
    }

    @Override
    public void addRepository(RepositoryModelImpl.RepositoryVO repository) {
        getModel().addRepository(repository);
        getModel().markAsChanged();
    }

    @Override
    public void removeRepository(int repositoryIndex) {
        getModel().removeRepository(repositoryIndex);
        getModel().markAsChanged();
    }

    @Override
    public void setSupportedFileType(int repositoryIndex, int fileType, Boolean selected) {
        getModel().setSupportedFileType(repositoryIndex, fileType, selected);
        getModel().markAsChanged();
    }

    @Override
    public void setSearchHiddenFiles(boolean search) {
        if (search != getModel().isSearchHiddenFiles()) {
            getModel().setSearchHiddenFiles(search);
            getModel().markAsChanged();
        }
    }

    @Override
    public void setAutomaticLibraryRefresh(boolean autoRefresh) {
        if (autoRefresh != getModel().isAutomaticLibraryRefresh()) {
            getModel().setAutomaticLibraryRefresh(autoRefresh);
            getModel().markAsChanged();
        }
    }

    @Override
    public void setAutomaticLibraryRefreshInterval(int interval) {
        getModel().setAutomaticLibraryRefreshInterval(interval);
        getModel().markAsChanged();
    }

    @Override
    public void reset() {
        getModel().initDefault();
    }

    @Override
    public void save() {
        getModel().save();

        // Assumes the parent is a ZensariaController; any other parent throws ClassCastException.
        SystemTrayController trayController = ((ZensariaController) getParentController()).getSystemTrayController();
        // Passes save=false, so the tray controller updates only its own model and does not call
        // back into this controller. Its save=true branch would call this controller's setter and
        // reset, so this avoids a loop between the two.
        trayController.setAutomaticLibraryRefresh(getModel().isAutomaticLibraryRefresh(), false);
    }

    @Override
    public void forceLibraryRefresh() {
        getModel().forceLibraryRefresh();
    }
}
