/*
 * Root controller contract: it gives access to six child controllers and initialises their models
 * in one call. Children reach their siblings through it by casting their parent.
 */
package org.zensaria.ui.controller;

import org.zensaria.ui.model.ZensariaModel;

public abstract interface ZensariaController extends LocalController<ZensariaModel> {

    public abstract void initModels();

    public abstract RepositoryController getRepositoryController();

    public abstract StatusController getStatusController();

    public abstract MetadataController getMetadataController();

    public abstract AboutController getAboutController();

    public abstract SystemTrayController getSystemTrayController();

    public abstract TranscodingController getTranscodingController();
}
