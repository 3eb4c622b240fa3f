/*
 * Looks up localized console strings from two bundles of the same base name: an English one loaded
 * when the class initializes, and a selected one loaded by loadLocale. getMessage formats the
 * selected bundle's pattern with the given arguments and falls back to the English bundle when the
 * key is missing there; a key missing from both throws.
 */
package org.zensaria.console.i18n;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.zensaria.i18n.GetLocalizationMessageBundleControl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Messages {
	private static final Logger log = LoggerFactory.getLogger(Messages.class);
	
	private static ResourceBundle selectedRb;
	private static ResourceBundle defaultRb;
	private static Locale defaultLocale = Locale.ENGLISH;
	private static final String BUNDLE = "org.zensaria.console.i18n.messages";
	private static ResourceBundle.Control control = new GetLocalizationMessageBundleControl();

	static {
		defaultRb = ResourceBundle.getBundle(BUNDLE, defaultLocale, control);
	}

	public static String getMessage(String key, Object... args) {
		// Without a prior loadLocale call, English becomes the selected locale.
		if (selectedRb == null)
			loadLocale(defaultLocale);

		String result = null;
		try {
			result = MessageFormat.format(selectedRb.getString(key), args);
		} catch (MissingResourceException e) {
			result = MessageFormat.format(defaultRb.getString(key), args);
		}

		return result;
	}

	public static void loadLocale(Locale locale) {
		selectedRb = ResourceBundle.getBundle(BUNDLE, locale, control);
		log.info(String.format("Loaded console message bundle for locale: %s", locale.toString()));
	}
}
