/*
 * Holds a fixed, ordered list of the languages the browsing categories can be shown in, each
 * pairing a language tag with that language's own name for itself. The list is filled once when
 * the class loads and is handed out as it stands by getLanguages.
 */
package org.zensaria.upnp.service.contentdirectory.definition.i18n;

import java.util.ArrayList;
import java.util.List;

import org.zensaria.i18n.Language;

public class BrowsingCategoriesLanguages {

    /**
     * Tag of the fallback language; the same tag "en" is also added to the list below, so the
     * default is always among the choices offered.
     */
    public final static String DEFAULT_LANGUAGE_CODE = "en";
    /**
     * Filled only by the static block; the order of the adds is the order callers see, and
     * region-qualified tags such as "es-419" sit beside plain ones such as "es".
     */
    private static List<Language> languages = new ArrayList();

    static {
        languages.add(new Language("ar", "العربية")); // Arabic
        languages.add(new Language("bg", "български език")); // Bulgarian
        languages.add(new Language("ca", "Català")); // Catalan
        languages.add(new Language("cs", "Čeština")); // Czech
        languages.add(new Language("da", "Dansk")); // Danish
        languages.add(new Language("de", "Deutsch")); // german
        languages.add(new Language("en", "English")); // English
        languages.add(new Language("es", "Español")); // Spanish
        languages.add(new Language("es-419", "Español (Latin America)")); // Spanish (Latin America)
        languages.add(new Language("el", "ελληνικά")); // Greek
        languages.add(new Language("et-EE", "Eesti")); // Estonian
        languages.add(new Language("fi", "Suomi")); // Finnish
        languages.add(new Language("fr", "Français")); // French
        languages.add(new Language("gsw-CH", "Schwyzerdütsch")); // Swiss German
        languages.add(new Language("he", "עברית")); // Hebrew
        languages.add(new Language("hr", "Hrvatski")); // croatian
        languages.add(new Language("hu", "Magyar")); // Hungarian
        languages.add(new Language("id", "Bahasa Indonesia")); // Indonesian
        languages.add(new Language("it", "Italiano")); // italian
        languages.add(new Language("ja-JP", "日本語")); // japanese
        languages.add(new Language("ko", "한국어")); // Korean
        languages.add(new Language("lt", "Lietuvių kalba")); // Lithuanian
        languages.add(new Language("lv", "Latviešu valoda")); // Latvian
        languages.add(new Language("nl", "Nederlands")); // Dutch
        languages.add(new Language("nl-BE", "Nederlands (Belgium)")); // Dutch (Belgium)
        languages.add(new Language("no", "Norsk")); // Norwegian
        languages.add(new Language("pl", "Polski")); // Polish
        languages.add(new Language("pt-PT", "Português")); // Portuguese
        languages.add(new Language("pt-BR", "Português (Brazil)")); // Portuguese (Brazil)
        languages.add(new Language("ro", "Română")); // Romanian
        languages.add(new Language("ru", "P\u0443\u0441\u0441\u043a\u0438\u0439 \u044f\u0437\u044b\u043a")); // Russian
        languages.add(new Language("sk", "Slovenčina")); // Slovak
        languages.add(new Language("sl", "Slovenščina")); // slovenian
        languages.add(new Language("sv", "Svenska")); // swedish
        languages.add(new Language("sr", "српски језик")); // Serbian
        languages.add(new Language("ta", "தமிழ்")); // Tamil
        languages.add(new Language("tr", "Türkçe")); // turkish
        languages.add(new Language("uk", "українська мова")); // ukrainian
        languages.add(new Language("zh-CN", "中文 (Simplified)")); // chinese simplified
        languages.add(new Language("zh-HK", "中文 (Traditional)")); // chinese traditional

    }

    /**
     * Returns the shared list itself rather than a copy, so an entry added or removed by one
     * caller is seen by every later caller; unless a caller changes it, it holds the 40 entries
     * added above.
     */
    public static List<Language> getLanguages() {
        return languages;
    }
}
