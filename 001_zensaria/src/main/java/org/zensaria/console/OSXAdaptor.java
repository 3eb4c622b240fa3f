package org.zensaria.console;

import java.awt.PopupMenu;
import java.awt.Taskbar;

/**
 * Hooks of the console into the Mac OS X desktop.
 */
public class OSXAdaptor {

    /**
     * Sets the menu of the application's dock icon. Does nothing where the platform has no
     * taskbar menu.
     */
    public static void setDockMenu(PopupMenu menu) {
        if (Taskbar.isTaskbarSupported() && Taskbar.getTaskbar().isSupported(Taskbar.Feature.MENU)) {
            Taskbar.getTaskbar().setMenu(menu);
        }
    }
}
