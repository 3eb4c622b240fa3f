// Stand-in for Restlet 2.x org.restlet.routing.Template (written from Zensaria's own calls; not the Restlet source).
package org.restlet.routing;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A URI template such as "/refdata/{name}". Literal parts must match exactly; each {name}
 * captures one raw path segment.
 */
public class Template {

    public static final int MODE_STARTS_WITH = 1;
    public static final int MODE_EQUALS = 2;

    private final String pattern;
    private final int matchingMode;
    private final Pattern regex;
    private final List<String> variableNames = new ArrayList<String>();

    public Template(String pattern, int matchingMode) {
        this.pattern = pattern == null ? "" : pattern;
        this.matchingMode = matchingMode;
        StringBuilder sb = new StringBuilder();
        Matcher m = Pattern.compile("\\{([^}]*)\\}").matcher(this.pattern);
        int last = 0;
        while (m.find()) {
            sb.append(Pattern.quote(this.pattern.substring(last, m.start())));
            sb.append("([^/]*)");
            variableNames.add(m.group(1));
            last = m.end();
        }
        sb.append(Pattern.quote(this.pattern.substring(last)));
        this.regex = Pattern.compile(sb.toString());
    }

    /**
     * Matches a raw path (no query). On success puts the captured values into the map and returns
     * the length of the matched part; returns -1 when the path does not match.
     */
    public int parse(String path, Map<String, Object> variables) {
        String p = path == null ? "" : path;
        Matcher m = regex.matcher(p);
        boolean ok = matchingMode == MODE_EQUALS ? m.matches() : m.lookingAt();
        if (!ok) {
            return -1;
        }
        if (variables != null) {
            for (int i = 0; i < variableNames.size(); i++) {
                variables.put(variableNames.get(i), m.group(i + 1));
            }
        }
        return m.end();
    }

    @Override
    public String toString() {
        return pattern;
    }
}
