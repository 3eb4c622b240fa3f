/*
 * Operations on RepositoryModel: adding repositories and removing them by list index,
 * per-repository file-type selection, hidden-file search, and automatic refresh with its interval,
 * plus reset, save and a forced library refresh.
 */
package org.zensaria.ui.controller;

import org.zensaria.ui.model.RepositoryModel;
import org.zensaria.ui.model.RepositoryModelImpl;

public abstract interface RepositoryController extends LocalController<RepositoryModel> {

    public abstract void addRepository(RepositoryModelImpl.RepositoryVO repository);

    public abstract void removeRepository(int repositoryIndex);

    public abstract void setSupportedFileType(int repositoryIndex, int fileType, Boolean selected);

    public abstract void setSearchHiddenFiles(boolean search);

    public abstract void reset();

    public abstract void save();

    public abstract void forceLibraryRefresh();

    public abstract void setAutomaticLibraryRefresh(boolean autoRefresh);

    public abstract void setAutomaticLibraryRefreshInterval(int interval);

}
