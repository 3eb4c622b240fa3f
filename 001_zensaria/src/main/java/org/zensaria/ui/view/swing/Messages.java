/*
 * Builds localized UI strings by filling a resource-bundle pattern for the given key with the
 * arguments, using an English locale.
 */
package org.zensaria.ui.view.swing;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class Messages {

	private static ResourceBundle rb = null;
	private static java.util.Locale locale = Locale.ENGLISH;

	static {
		// Loaded once at class initialization, so later locale changes would not reload it.
		rb = ResourceBundle.getBundle("org.zensaria.ui.view.swing.resources.messages", locale);
	}

	public static String getMessage(String key, Object... args) {
		MessageFormat messageForm = new MessageFormat("", locale);
		// An unknown key throws MissingResourceException.
		String pattern = rb.getString(key);
		messageForm.applyPattern(pattern);
		String result = messageForm.format(args);
		return result;
	}
}
