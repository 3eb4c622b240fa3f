/*
 * Puts the application in the desktop system tray, with a popup menu to open the console, toggle
 * or force library updates, and exit. initialize builds the icon and menu first, then loads the
 * repository settings through a REST proxy to set the checkbox state. The checkbox is created
 * inside getPopupMenu, which initGUI calls, so initComponents relies on that order. Each
 * REST-backed handler obtains a resource, uses it and releases it in a finally block, reporting
 * ResourceException through RestletClient with the frame view as parent. Double-clicking the icon
 * and the Open item both show the console.
 */
package org.zensaria.ui.view.swing;

import java.awt.AWTException;
import java.awt.CheckboxMenuItem;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import org.restlet.Request;
import org.restlet.Response;
import org.restlet.Uniform;
import org.restlet.resource.ClientProxy;
import org.restlet.resource.ResourceException;
import org.zensaria.console.RestletClient;
import org.zensaria.console.ZensariaConsole;
import org.zensaria.console.i18n.Messages;
import org.zensaria.ui.representation.ActionRepresentation;
import org.zensaria.ui.representation.RepositoryRepresentation;
import org.zensaria.ui.resources.ActionsResource;
import org.zensaria.ui.resources.RepositoryResource;
import org.zensaria.ui.view.RestActionInvoker;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemTrayView implements ActionListener{

    private static final long serialVersionUID = 6172730542124202245L;

    private static final Logger log = LoggerFactory.getLogger(SystemTrayView.class);
    private PopupMenu popupMenu;
    private CheckboxMenuItem automaticLibraryUpdate;
    /**
     * Frame view used as the parent for error reporting and to refresh the repository view after
     * the update setting changes.
     */
    private ZensariaFrameView parentView;
    
    public SystemTrayView(ZensariaFrameView parent) {
        this.parentView = parent;
    }

    public void initialize() {
        initGUI();
        initComponents();
    }

    /**
     * Reached from a double-click on the tray icon, which builds a synthetic ACTION_PERFORMED
     * event; the event itself is ignored.
     */
    public void actionPerformed(ActionEvent e) {
        showConsoleWindow();
    }

    public void initComponents() {
        RepositoryResource res = RestletClient.getRepositoryResource();
        try {
            RepositoryRepresentation rep = res.load();
            // Mirrors the server-side setting into the checkbox; setState does not fire the item
            // listener, so this does not save the value back.
            automaticLibraryUpdate.setState(rep.isAutomaticLibraryUpdate());
        } catch (ResourceException e) {
            // The proxy is cast to ClientProxy to reach its underlying ClientResource, which the
            // error handler receives.
            RestletClient.manageResourceException(e, getClass(), parentView, ((ClientProxy)res).getClientResource(),
                    true);
        } finally {
            // Released in finally so the client is freed whether load succeeds or throws.
            RestletClient.releaseClient(res);
        }
    }

    protected void initGUI() {
        if (SystemTray.isSupported()) {
            SystemTray tray = SystemTray.getSystemTray();

            Image image = Toolkit.getDefaultToolkit().getImage(ZensariaFrameView.TRAY_ICON_FILE);
            TrayIcon trayIcon = new TrayIcon(image, "Zensaria", getPopupMenu());
            trayIcon.setImageAutoSize(true);
            trayIcon.addMouseListener(new MouseAdapter() {

                @Override
                public void mouseClicked(MouseEvent me) {
                    // Only a click count of exactly 2 opens the console; single clicks and triple
                    // clicks do nothing here.
                    if (me.getClickCount() == 2) {
                        actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
                        me.consume();
                    }
                }
            });
            try {
                // If adding fails, the startup notification is skipped too and only an error is
                // logged.
                tray.add(trayIcon);
                trayIcon.displayMessage("Zensaria", Messages.getMessage("tray_icon_startup_notification"), TrayIcon.MessageType.INFO);
            } catch (AWTException e) {
                log.error("Can't add to tray");
            }
        } else {
            log.error("Tray unavailable");
        }
    }

    protected PopupMenu getPopupMenu() {
        // Built lazily once and cached, so later calls return the same menu and listeners are not
        // registered twice.
        if (popupMenu == null) {
            popupMenu = new PopupMenu();

            MenuItem itemOpen = new MenuItem(Messages.getMessage("tray_icon_open_console"));
            itemOpen.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    showConsoleWindow();
                }
            });
            popupMenu.add(itemOpen);

            popupMenu.addSeparator();

            automaticLibraryUpdate = new CheckboxMenuItem(Messages.getMessage("tray_icon_automatic_library_update"));
            automaticLibraryUpdate.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent evt) {
                    RepositoryResource res = RestletClient.getRepositoryResource();
                    try {
                        // Any change other than SELECTED, that is DESELECTED, is saved as false.
                        boolean selected = evt.getStateChange() == ItemEvent.SELECTED;
                        // A fresh representation carrying only the flag is sent, rather than the
                        // one loaded at startup.
                        RepositoryRepresentation rep = new RepositoryRepresentation();
                        rep.setAutomaticLibraryUpdate(selected);
                        res.save(rep);
                        // Refreshes the repository view so it shows the setting just saved from
                        // the tray.
                        parentView.getRepositoryView().initComponents();
                    } catch (ResourceException e) {
                        RestletClient.manageResourceException(e, getClass(), parentView, ((ClientProxy)res)
                                .getClientResource(), false);
                    } finally {
                        RestletClient.releaseClient(res);
                    }

                }
            });
            popupMenu.add(automaticLibraryUpdate);

            MenuItem itemForceRefresh = new MenuItem(Messages.getMessage("tray_icon_force_library_update"));
            itemForceRefresh.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    RestActionInvoker.forceLibraryRefresh(getClass(), null);
                }
            });
            popupMenu.add(itemForceRefresh);

            popupMenu.addSeparator();
            MenuItem itemExitConsole = new MenuItem(Messages.getMessage("tray_icon_console_exit"));
            itemExitConsole.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Closes only the console, whereas the next item asks the server to exit the
                    // whole application.
                    ZensariaConsole.exit();
                }
            });
            popupMenu.add(itemExitConsole);

            popupMenu.addSeparator();
            MenuItem itemExit = new MenuItem(Messages.getMessage("tray_icon_exit"));
            itemExit.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    ActionsResource res = RestletClient.getActionsResource();
                    try {
                        ActionRepresentation rep = new ActionRepresentation();
                        // With no retries and ExitConsoleUniform attached to both the sent and
                        // response callbacks, the console exits as soon as the request goes out or
                        // any reply arrives, even if the server stops without answering.
                        rep.setName("exitZensaria");
                        ((ClientProxy) res).getClientResource().setRetryAttempts(0);
                        ((ClientProxy) res).getClientResource().setOnResponse(new ExitConsoleUniform());
                        ((ClientProxy) res).getClientResource().setOnSent(new ExitConsoleUniform());
                        res.execute(rep);
                    } catch (ResourceException ex) {
                    }
                }
            });
            popupMenu.add(itemExit);
        }
        return popupMenu;
    }

    private void showConsoleWindow() {
        ZensariaConsole.showConsole();
    }

    /**
     * Callback that exits the console whatever the request or response holds; used for both
     * callbacks of the exit action.
     */
    private class ExitConsoleUniform implements Uniform {

        @Override
        public void handle(Request request, Response response) {
            ZensariaConsole.exit();
        }
        
    }
}
