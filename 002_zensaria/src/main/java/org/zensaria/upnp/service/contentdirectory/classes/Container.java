/*
 * Container directory object. It adds a child count, create and search class arrays, a searchable
 * flag and a media class, and its object class can be replaced; it defaults to CONTAINER. The
 * class holds values only, and its setters store what they are given.
 */
package org.zensaria.upnp.service.contentdirectory.classes;

/**
 * Base directory container element.
 * 
 */
public class Container extends DirectoryObject {

    /**
     * Boxed, so the count stays null until setChildCount is called.
     */
    protected Integer childCount;
    /**
     * The arrays are stored and returned by reference, so changing a returned array changes the
     * container's state.
     */
    protected String[] createClass = null;
    protected String[] searchClass = null;
    protected boolean searchable = false;

    /**
     * Its name matches the MEDIA_CLASS attribute name "mediaClass", whose XML form av:mediaClass
     * the Sony builder writes.
     */
    private String mediaClass;

    /**
     * getObjectClass returns this field, so setObjectClass changes the class reported for this
     * container.
     */
    private ObjectClassType objectClass = ObjectClassType.CONTAINER;

    public Container(String id, String title) {
        super(id, title);
    }

    @Override
    public ObjectClassType getObjectClass() {
        return objectClass;
    }

    public void setObjectClass(ObjectClassType objectClass) {
        this.objectClass = objectClass;
    }

    public Integer getChildCount() {
        return childCount;
    }

    public void setChildCount(Integer childCount) {
        this.childCount = childCount;
    }

    public String[] getCreateClass() {
        return createClass;
    }

    public void setCreateClass(String[] createClass) {
        this.createClass = createClass;
    }

    public String[] getSearchClass() {
        return searchClass;
    }

    public void setSearchClass(String[] searchClass) {
        this.searchClass = searchClass;
    }

    public boolean isSearchable() {
        return searchable;
    }

    public void setSearchable(boolean searchable) {
        this.searchable = searchable;
    }

    public String getMediaClass() {
        return mediaClass;
    }

    public void setMediaClass(String mediaClass) {
        this.mediaClass = mediaClass;
    }
}
