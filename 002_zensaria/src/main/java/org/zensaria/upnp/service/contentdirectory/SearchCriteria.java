package org.zensaria.upnp.service.contentdirectory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.zensaria.upnp.service.contentdirectory.classes.ClassProperties;
import org.zensaria.util.ObjectValidator;

/**
 * Search criteria parser class. It reads <code>property = "value"</code> expressions, e.g.
 * <code>(upnp:class = "object.item.videoItem.movie")</code>.
 * 
 */
public class SearchCriteria {

    /**
     * Matches an optional "(", a name of word characters, colons and at signs, "=", then a quoted value
     * ending at the first quote not preceded by a backslash. For example, (upnp:class =
     * "object.item") gives group 1 "upnp:class" and group 2 "object.item". Parts using other
     * operators are not matched and are ignored.
     */
    private static Pattern parserPattern = Pattern.compile("\\(?([\\w:@]+)\\s*=\\s*(?<!\\\\)\"(.*?)(?<!\\\\)\"\\)?");

    private Map<ClassProperties, String> crit = new HashMap<ClassProperties, String>();

    /**
     * Returns null for empty criteria and throws on an unknown property name. If a property
     * repeats, its last value wins.
     */
    public static SearchCriteria parse(String criteria) {
        if (ObjectValidator.isNotEmpty(criteria)) {
            SearchCriteria sc = new SearchCriteria();
            Matcher m = parserPattern.matcher(criteria.trim());
            while (m.find()) {
                if (m.groupCount() == 2) {
                    ClassProperties cp = ClassProperties.getByFilterName(m.group(1));
                    if (cp == null) {
                        throw new RuntimeException("Cannot parse search criteria, unknown class property: " + m.group(1));
                    }
                    sc.crit.put(cp, normalizeSearchValue(m.group(2)));
                }
            }
            return sc;
        } else {
            return null;
        }
    }

    public Map<ClassProperties, String> getMap() {
        return Collections.unmodifiableMap(crit);
    }

    private static String normalizeSearchValue(String value) {
        // handle escaped double quotes
        return value.replaceAll("\\\\\"", "\"");
    }
}
