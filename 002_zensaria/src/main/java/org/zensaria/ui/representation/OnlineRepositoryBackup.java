/*
 * Stores an online repository as a backup entry: a link string, an enabled flag and an order, the
 * last two written as XStream attributes, plus access group ids. The full constructor converts a
 * ZensariaUri to its URI string, and compareTo orders entries by order alone, so sorting puts
 * backups in ascending order.
 */
package org.zensaria.ui.representation;

import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.util.LinkedHashSet;

import org.zensaria.util.ZensariaUri;

public class OnlineRepositoryBackup implements Comparable<OnlineRepositoryBackup> {
    private String zensariaLink;
    @XStreamAsAttribute
    private boolean enabled;
    @XStreamAsAttribute
    private int order;
    private LinkedHashSet<Long> accessGroupIds;

    public OnlineRepositoryBackup() {
    }

    /**
     * zensariaLink must not be null because toURI is called on it. It is stored as that URI string.
     */
    public OnlineRepositoryBackup(ZensariaUri zensariaLink, boolean enabled, int order, LinkedHashSet<Long> accessGroupIds) {
        super();
        this.zensariaLink = zensariaLink.toURI();
        this.enabled = enabled;
        this.accessGroupIds = accessGroupIds;
        this.order = order;
    }

    public String getZensariaLink() {
        return zensariaLink;
    }

    public void setZensariaLink(String zensariaLink) {
        this.zensariaLink = zensariaLink;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public LinkedHashSet<Long> getAccessGroupIds() {
        return accessGroupIds;
    }

    public void setAccessGroupIds(LinkedHashSet<Long> accessGroupIds) {
        this.accessGroupIds = accessGroupIds;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public int compareTo(OnlineRepositoryBackup o) {
        // Two entries with the same order compare as 0, so a sorted set keeps only one of them:
        // orders 1, 3, 3 sort as 1, 3, 3 in a list, but a TreeSet holds just 1 and 3.
        return new Integer(order).compareTo(o.getOrder());
    }

}
