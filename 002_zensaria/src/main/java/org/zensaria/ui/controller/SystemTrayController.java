/*
 * Tray actions: stop the application, and switch automatic library refresh on or off, with or
 * without saving.
 */
package org.zensaria.ui.controller;

import org.zensaria.ui.model.SystemTrayModel;

public abstract interface SystemTrayController extends LocalController<SystemTrayModel> {

    public abstract void stopZensaria();

    public abstract void setAutomaticLibraryRefresh(boolean autoRefresh, boolean save);

}
