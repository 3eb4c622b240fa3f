/*
 * Turns message keys for browsing categories into localized text. It keeps an English fallback
 * bundle and a selected bundle, both loaded through the same custom bundle control. getMessage
 * formats the selected bundle's pattern and falls back to English for keys the selected bundle
 * lacks.
 */
package org.zensaria.upnp.service.contentdirectory.definition.i18n;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.zensaria.config.Configuration;
import org.zensaria.i18n.GetLocalizationMessageBundleControl;
import org.zensaria.i18n.Language;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads messages from a resource bundle for browsing categories (e.g. ArtPhotos, Albums, ...). Translates from code key to message format
 */
public class BrowsingCategoriesMessages {

    private static final Logger log = LoggerFactory.getLogger(BrowsingCategoriesMessages.class);

    private static ResourceBundle selectedRb;
    private static ResourceBundle defaultRb;
    private static Locale defaultLocale = Locale.ENGLISH;

    private static final String BUNDLE = "org.zensaria.upnp.service.contentdirectory.definition.i18n.browsingCategories";
    private static ResourceBundle.Control control = new GetLocalizationMessageBundleControl();

    static {
        // English is loaded first so the fallback exists before the configured language is
        // applied; loadLocale later replaces only the selected bundle, never this one.
        defaultRb = ResourceBundle.getBundle(BUNDLE, defaultLocale, control);
        loadLocale(Language.getLocale(Configuration.getBrowseMenuPreferredLanguage()));
    }

    public static String getMessage(String key, Object... args) {
        if (selectedRb == null) {
            loadLocale(defaultLocale);
        }

        String result = null;
        try {
            result = MessageFormat.format(selectedRb.getString(key), args);
        } catch (MissingResourceException e) {
            // A key missing from both bundles lets this second MissingResourceException reach the
            // caller.
            result = MessageFormat.format(defaultRb.getString(key), args);
        }

        return result;
    }

    public static void loadLocale(Locale locale) {
        selectedRb = ResourceBundle.getBundle(BUNDLE, locale, control);
        log.info(String.format("Loaded browsing categories message bundle for locale: %s", locale.toString()));
    }
}
