/*
 * Swing setup and message dialogs. initSwing picks the system look and feel, swapping Metal for
 * GTK on non-Windows platforms when the GTK class can be loaded, and logs a failed switch as a
 * warning instead of failing. The dialog methods first make the given component visible, then show
 * a localized error or information message, either blocking on the calling thread or queued with
 * invokeLater.
 */
package org.zensaria.ui.view.swing;

import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.zensaria.console.i18n.Messages;
import org.zensaria.util.Platform;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SwingHelper {
	private static final Logger log = LoggerFactory.getLogger(SwingHelper.class);

	/**
	 * Initialise Swing UI toolkit
	 */
	public static void initSwing() {

		// on non-Windows platforms prefer the GTK look and feel over Metal, if available
		String systemClassName = UIManager.getSystemLookAndFeelClassName();
		if (!Platform.isWindows()) {
			try {
				String gtkLAF = "com.sun.java.swing.plaf.gtk.GTKLookAndFeel";
				// Probes only whether the class exists. A ClassNotFoundException leaves the system
				// choice in place.
				Class.forName(gtkLAF);
				if (systemClassName.equals("javax.swing.plaf.metal.MetalLookAndFeel")) {
					systemClassName = gtkLAF;
				}
			} catch (ClassNotFoundException ce) {
				// no gtk
			}
		}
		try {
			log.debug("Choosing java look and feel: " + systemClassName);
			UIManager.setLookAndFeel(systemClassName);
		} catch (Exception e) {
			log.warn("Can't change L&F: " + e.getMessage());
		}

		// make use of L&F-provided window decorations
		JFrame.setDefaultLookAndFeelDecorated(true);
	}

	public static void displayErrorDialog(final Component component, boolean synchronous, final String messageKey, final Object... args) {
		if (component != null) {
			// Shows the parent first so the dialog opens over a visible window. A null component
			// skips this step.
			component.setVisible(true);
		}
		// When true, the dialog opens at once and blocks the caller until dismissed. When false,
		// it is queued on the event thread and the method returns immediately.
		if (synchronous) {
			JOptionPane.showMessageDialog(component, Messages.getMessage(messageKey, args), "Zensaria error", JOptionPane.ERROR_MESSAGE);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					JOptionPane.showMessageDialog(component, Messages.getMessage(messageKey, args), "Zensaria error", JOptionPane.ERROR_MESSAGE);
				}
			});
		}
	}

	public static void displayInfoDialog(final Component component, boolean synchronous, final String messageKey, final Object... args) {
		if (component != null) {
			component.setVisible(true);
		}
		if (synchronous) {
			JOptionPane.showMessageDialog(component, Messages.getMessage(messageKey, args), "Zensaria information", JOptionPane.INFORMATION_MESSAGE);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					JOptionPane.showMessageDialog(component, Messages.getMessage(messageKey, args), "Zensaria information",
							JOptionPane.INFORMATION_MESSAGE);
				}
			});
		}
	}
}
