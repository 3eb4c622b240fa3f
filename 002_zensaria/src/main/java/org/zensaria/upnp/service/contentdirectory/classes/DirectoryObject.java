/*
 * Abstract base holding the state shared by directory objects: the string id and parent id, title,
 * creator, resource list, icon and album art resources, and the restricted and write-status
 * values. Subclasses must supply getObjectClass. The accessors read and replace fields directly
 * without copying.
 */
package org.zensaria.upnp.service.contentdirectory.classes;

import java.util.ArrayList;
import java.util.List;

/**
 * Basic directory object.
 * 
 */
public abstract class DirectoryObject {

    /**
     * The id has no setter and is fixed at construction; title can be changed later.
     */
    protected String id;
    /**
     * Boxed, so it stays null until setEntityId is called.
     */
    protected Long entityId;
    protected String parentID;
    protected String title;
    protected String creator;
    /**
     * The list starts empty, and getResources returns this same list, so callers such as the
     * Samsung builder iterate and may modify the object's own resources.
     */
    protected List<Resource> resources = new ArrayList<Resource>();
    /**
     * restricted defaults to true and writeStatus defaults to "NOT_WRITABLE". Neither has a setter
     * here, so only subclasses can change them.
     */
    protected boolean restricted = true;
    protected String writeStatus = "NOT_WRITABLE";
    /**
     * The ICON property path "icon.generatedURL" reads through this field.
     */
    protected Resource icon;
    /**
     * The ALBUM_ART_URI property path "albumArtURIResource.generatedURL" reads through this field.
     */
    protected Resource albumArtURIResource;

    public DirectoryObject(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public abstract ObjectClassType getObjectClass();

    public String getParentID() {
        return parentID;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public List<Resource> getResources() {
        return resources;
    }

    public void setResources(List<Resource> res) {
        this.resources = res;
    }

    public String getId() {
        return id;
    }

    public boolean isRestricted() {
        return restricted;
    }

    public String getWriteStatus() {
        return writeStatus;
    }

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public Resource getIcon() {
        return icon;
    }

    public void setIcon(Resource icon) {
        this.icon = icon;
    }

    public Resource getAlbumArtURIResource() {
        return albumArtURIResource;
    }

    public void setAlbumArtURIResource(Resource albumArtURI) {
        this.albumArtURIResource = albumArtURI;
    }

    /**
     * The output omits entityId, icon and album art. Resources are printed through the list's own
     * toString.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("DirectoryObject [creator=").append(creator).append(", id=").append(id).append(", parentID=")
                .append(parentID).append(", resources=").append(resources).append(", restricted=").append(restricted)
                .append(", title=").append(title).append(", writeStatus=").append(writeStatus).append("]");
        return builder.toString();
    }

}
