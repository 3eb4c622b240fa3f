/*
 * Puts an icon in the desktop system tray whose popup menu opens the console window or exits the
 * server; a double-click on the icon also opens the console. Construction does all the work:
 * initGUI builds the icon with its lazily built menu and adds it to the tray. When the tray is
 * unsupported or refuses the icon, an error is logged and no icon appears. Model events are
 * ignored, and opening the console only makes the existing main window visible.
 */
package org.zensaria.ui.view.swing;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import org.zensaria.MediaServer;
import org.zensaria.ui.controller.Controller;
import org.zensaria.ui.model.Model;
import org.zensaria.ui.view.AbstractView;
import org.zensaria.ui.view.ModelEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemTrayView extends AbstractView implements ActionListener {

	private static final Logger log = LoggerFactory.getLogger(SystemTrayView.class);

	private PopupMenu popupMenu;

	/**
	 * Creates new view
	 * 
	 * @param model
	 *            the view's model
	 * @param controller
	 *            the view's controller
	 */
	public SystemTrayView(Model model, Controller controller) {
		super(model, controller);

		initGUI();
		initComponents();
	}

	/**
	 * Hook method called when observed model has changed.
	 * 
	 * @param event
	 *            the model event
	 */
	public void modelChanged(ModelEvent event) {
	}

	/**
	 * Ignores the event itself; reached from a double-click on the icon.
	 */
	public void actionPerformed(ActionEvent e) {
		showConsoleWindow();
	}

	private void initComponents() {
	}

	private void initGUI() {
		if (SystemTray.isSupported()) {
			SystemTray tray = SystemTray.getSystemTray();
			// Toolkit.getImage may load the image lazily; auto-size scales it to fit the tray
			// slot.
			Image image = Toolkit.getDefaultToolkit().getImage(ZensariaFrameView.ICON_FILE);
			TrayIcon trayIcon = new TrayIcon(image, "Zensaria", getPopupMenu());
			trayIcon.setImageAutoSize(true);
			trayIcon.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent me) {
					// Only double-clicks act; single clicks do nothing here, and the handled event
					// is consumed.
					if (me.getClickCount() == 2) {
						actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
						me.consume();
					}
				}
			});

			try {
				tray.add(trayIcon);
			} catch (AWTException e) {
				log.error("Can't add to tray");
			}
		} else {
			log.error("Tray unavailable");
		}
	}

	/**
	 * Built once: an open item, a separator, and an exit item that calls MediaServer.exit().
	 */
	private PopupMenu getPopupMenu() {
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

			MenuItem itemExit = new MenuItem(Messages.getMessage("tray_icon_exit"));
			itemExit.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					MediaServer.exit();
				}
			});
			popupMenu.add(itemExit);
		}
		return popupMenu;
	}

	/**
	 * Assumes the UI controller's view is the ZensariaFrameView. The existing window is made
	 * visible, not recreated.
	 */
	private void showConsoleWindow() {
		((ZensariaFrameView) MediaServer.getUiController().getView()).setVisible(true);
	}

}
