/*
 * Wraps a TreeSet of online plugins, kept in natural order with duplicates dropped.
 */
package org.zensaria.ui.representation;

import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.Set;
import java.util.TreeSet;

public class OnlinePluginsRepresentation {
    /**
     * XStream writes each plugin inline, without a wrapping element.
     */
    @XStreamImplicit
    private Set<OnlinePlugin> plugins = new TreeSet<OnlinePlugin>();

    public Set<OnlinePlugin> getPlugins() {
        return plugins;
    }

}
