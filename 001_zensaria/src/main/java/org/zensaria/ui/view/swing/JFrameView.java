/*
 * Base frame that lets subclasses show an info dialog by message key, parented on itself.
 */
package org.zensaria.ui.view.swing;

import javax.swing.JFrame;

public abstract class JFrameView extends JFrame {

	private static final long serialVersionUID = 2895108773789076492L;

	public void displayInfoDialog(String messageKey, Object... args) {
		SwingHelper.displayInfoDialog(this, false, messageKey, args);
	}
	
}
