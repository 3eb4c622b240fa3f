/*
 * Operations on StatusModel: start and stop the server, choose a profile and the bound IP address,
 * and reset or save the settings.
 */
package org.zensaria.ui.controller;

import org.zensaria.ui.model.StatusModel;
import org.zensaria.ui.model.StatusModelImpl;

public abstract interface StatusController extends LocalController<StatusModel> {
    public abstract void startServer();

    public abstract void stopServer();

    public abstract void setSelectedProfile(StatusModelImpl.ProfileDescription selectedProfile);

    public abstract void setBoundIPAddress(String ipAddress);

    public abstract void reset();

    public abstract void save();

}
