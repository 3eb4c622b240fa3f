/*
 * Static Swing helpers: choosing the look and feel at startup, and showing modal error or
 * information dialogs whose text is looked up by message key.
 */
package org.zensaria.ui.view.swing;

import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.zensaria.util.Platform;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SwingHelper {

	private static final Logger log = LoggerFactory.getLogger(SwingHelper.class);

	/**
	 * Initializes the Swing look and feel
	 */
	public static void initSwing() {
		String systemClassName = UIManager.getSystemLookAndFeelClassName();

		// Off Windows, a Metal result is swapped for GTK when the GTK class loads; a missing class
		// keeps the system choice, as does any result other than Metal.
		if (!Platform.isWindows()) {
			try {
				String gtkLAF = "com.sun.java.swing.plaf.gtk.GTKLookAndFeel";
				Class.forName(gtkLAF);
				if (systemClassName.equals("javax.swing.plaf.metal.MetalLookAndFeel")) {
					systemClassName = gtkLAF;
				}
			} catch (ClassNotFoundException ce) {
			}
		}

		try {
			log.debug("Choosing java look and feel: " + systemClassName);
			// If setting fails, the warning is logged and the current look and feel stays.
			UIManager.setLookAndFeel(systemClassName);
		} catch (Exception e) {
			log.warn("Can't change L&F: " + e.getMessage());
		}

		// Affects only frames created afterwards.
		JFrame.setDefaultLookAndFeelDecorated(true);
	}
	
	/**
	 * Resolves the key with its args through Messages and blocks in a modal dialog until
	 * dismissed; the component positions the dialog.
	 */
	public static void displayErrorDialog(Component component, String messageKey, Object... args) {
		JOptionPane.showMessageDialog(component, Messages.getMessage(messageKey, args), "Zensaria error", JOptionPane.ERROR_MESSAGE);
	}
	
	public static void displayInfoDialog(Component component, String messageKey, Object... args) {
		JOptionPane.showMessageDialog(component, Messages.getMessage(messageKey, args), "Zensaria information", JOptionPane.INFORMATION_MESSAGE);
	}
	
}
