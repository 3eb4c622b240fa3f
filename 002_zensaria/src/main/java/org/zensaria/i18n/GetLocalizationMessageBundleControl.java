package org.zensaria.i18n;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Loads message bundles from .properties files only, read as UTF-8. Files keep the standard
 * naming (e.g. messages_pt_BR.properties). There is no fallback to the default locale of the
 * JVM: a locale without a file of its own falls back to the base file, and the callers look up
 * keys missing from it in the English bundle themselves.
 */
public class GetLocalizationMessageBundleControl extends ResourceBundle.Control {

	@Override
	public List<String> getFormats(String baseName) {
		if (baseName == null) {
			throw new NullPointerException();
		}
		return FORMAT_PROPERTIES;
	}

	@Override
	public Locale getFallbackLocale(String baseName, Locale locale) {
		if (baseName == null) {
			throw new NullPointerException();
		}
		return null;
	}

	/**
	 * Returns null when the file does not exist, so ResourceBundle goes on with the next
	 * candidate locale. The bundles never expire, so reload is not used.
	 */
	@Override
	public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader, boolean reload)
			throws IllegalAccessException, InstantiationException, IOException {
		String resourceName = toResourceName(toBundleName(baseName, locale), "properties");
		InputStream stream = loader.getResourceAsStream(resourceName);
		if (stream == null) {
			return null;
		}
		try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
			return new PropertyResourceBundle(reader);
		}
	}
}
