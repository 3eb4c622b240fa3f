/*
 * Base panel with helpers for subclasses: message-key dialogs, reference-data lookup, modal dialog
 * setup and opening a URL in the desktop browser.
 */
package org.zensaria.ui.view.swing;

import java.awt.Desktop;
import java.awt.Dimension;
import java.net.URL;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.zensaria.ui.representation.DataValue;

public abstract class JPanelView extends JPanel {
	

	private static final long serialVersionUID = 1931833249551345065L;

	public void displayInfoDialog(String messageKey, Object... args) {
		SwingHelper.displayInfoDialog(this, false, messageKey, args);
	}
	
	public void displayErrorDialog(String messageKey, Object... args) {
		SwingHelper.displayErrorDialog(this, false, messageKey, args);
	}
	
	protected ReferenceDataContainer[] wrapDataValues(List<DataValue> dvList, String bundlePrefix) {
		ReferenceDataContainer[] result = new ReferenceDataContainer[dvList.size()];
		for (int i = 0; i < dvList.size(); i++) {
			result[i] = new ReferenceDataContainer(dvList.get(i), bundlePrefix);
		}
		return result;
	}
	
	protected ReferenceDataContainer findReferenceDataByName(String name, ReferenceDataContainer[] container, ReferenceDataContainer defaultValue) {
		for (ReferenceDataContainer referenceData : container) {
			// Comparison ignores case, so "EN" matches an entry named "en"; the first match wins,
			// and an empty array returns defaultValue.
			if (referenceData.getDataValue().getName().equalsIgnoreCase(name)) {
				return referenceData;
			}
		}
		return defaultValue;
	}
	
	protected DataValue findReferenceDataByName(String name, DataValue[] container, DataValue defaultValue) {
		for (DataValue dataValue : container) {
			// Unlike the overload above, this match is exact, so "EN" does not find "en" and
			// defaultValue is returned.
			if (dataValue.getName().equals(name)) {
				return dataValue;
			}
		}
		return defaultValue;
	}
	
	protected JDialog prepareJDialogWindow(JFrame parentView, String title, final int width, final int height) {
		// The true argument makes the dialog modal to parentView.
		JDialog dlg = new JDialog(parentView, title, true );
		dlg.setResizable(false);
        dlg.setMaximumSize(new Dimension(width, height));
        // Only the height can shrink, down to 20 pixels; the width stays fixed at the given value.
        dlg.setMinimumSize(new Dimension(width, 20));
        dlg.setSize(new Dimension(width, height));
        dlg.setLocationRelativeTo(parentView);
        return dlg;
	}
	
	protected void openUrl(String url){
		try {
			// Any failure here, such as a malformed URL or a desktop that cannot browse, is caught
			// and dropped, so the method returns without notice.
			Desktop.getDesktop().browse(new URL(url).toURI());
		} catch (Exception e) {}
	}

}
