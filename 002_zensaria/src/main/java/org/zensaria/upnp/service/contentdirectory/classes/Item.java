package org.zensaria.upnp.service.contentdirectory.classes;

import java.util.Date;

/**
 * Base directory item element. Its class is the one the item was built for, e.g. PHOTO for an
 * ImageItem.
 */
public abstract class Item extends DirectoryObject {

    protected ObjectClassType objectClass;
    protected String description;
    protected Date date;
    /**
     * Null unless set; only online streams are live.
     */
    protected Boolean live;

    public Item(String id, String title) {
        super(id, title);
    }

    @Override
    public ObjectClassType getObjectClass() {
        return objectClass;
    }

    public void setObjectClass(ObjectClassType objectClass) {
        this.objectClass = objectClass;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Boolean getLive() {
        return live;
    }

    public void setLive(Boolean live) {
        this.live = live;
    }
}
