/*
 * Holds a fixed list of language code and display name pairs that the static initializer fills
 * once when the class loads. getLanguages hands that list out. The entries are added in
 * alphabetical order of code, and each display name is written in its own language.
 */
package org.zensaria.library.local.metadata.extractor.video;

import java.util.ArrayList;
import java.util.List;

import org.zensaria.i18n.Language;

/**
 * List of languages supported by online video metadata search sources
 */
public class MetadataLanguages {

    /**
     * The English entry below is built from this constant, so the default code is always one of
     * the listed languages.
     */
    public static final String DEFAULT_LANGUAGE_CODE = "en";
    private static List<Language> languages = new ArrayList<>();

    static {
        languages.add(new Language("cs", "Čeština"));
        languages.add(new Language("da", "Dansk"));
        languages.add(new Language("de", "Deutsch"));
        languages.add(new Language("el", "Ελληνικά"));
        languages.add(new Language(DEFAULT_LANGUAGE_CODE, "English"));
        languages.add(new Language("es", "Español"));
        languages.add(new Language("fi", "Suomeksi"));
        languages.add(new Language("fr", "Français"));
        languages.add(new Language("he", "עברית"));
        languages.add(new Language("hr", "Hrvatski"));
        languages.add(new Language("hu", "Magyar"));
        languages.add(new Language("it", "Italiano"));
        languages.add(new Language("ja", "日本語"));
        languages.add(new Language("ko", "한국어"));
        languages.add(new Language("nl", "Nederlands"));
        languages.add(new Language("no", "Norsk"));
        languages.add(new Language("pl", "Polski"));
        languages.add(new Language("pt", "Português"));
        languages.add(new Language("ru", "Pусский язык"));
        languages.add(new Language("sl", "Slovenščina"));
        languages.add(new Language("sv", "Svenska"));
        languages.add(new Language("tr", "Türkçe"));
        languages.add(new Language("zh", "中文"));
    }

    /**
     * Returns the shared list itself rather than a copy, so any change a caller makes is seen by
     * every later caller.
     */
    public static List<Language> getLanguages() {
        return languages;
    }

}
