package org.zensaria.i18n;

import java.util.Locale;

/**
 * A language offered in a language list: its code (a language tag such as "en", "pt-BR" or
 * "es-419") and its name as shown to the user.
 */
public class Language {

	private String code;
	private String name;

	public Language(String code, String name) {
		this.code = code;
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	/**
	 * Turns a language code into a Locale. The code is read as a language tag, so "pt-BR" gives
	 * language pt, country BR. A null or empty code gives English. Never returns null; a code that
	 * is not a well-formed tag gives the root locale.
	 */
	public static Locale getLocale(String code) {
		if (code == null || code.trim().length() == 0) {
			return Locale.ENGLISH;
		}
		return Locale.forLanguageTag(code.trim());
	}
}
