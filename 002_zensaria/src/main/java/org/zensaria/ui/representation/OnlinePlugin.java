package org.zensaria.ui.representation;

/**
 * Name and version of an online content plugin. Plugins sort by name ignoring case, then by
 * version.
 */
public class OnlinePlugin implements Comparable<OnlinePlugin> {
    private String name;
    private int version;

    public OnlinePlugin(String name, int version) {
        this.name = name;
        this.version = version;
    }

    @Override
    public int compareTo(OnlinePlugin o) {
        int result = String.CASE_INSENSITIVE_ORDER.compare(name, o.name);
        if (result == 0) {
            result = Integer.compare(version, o.version);
        }
        return result;
    }

}
