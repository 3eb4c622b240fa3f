/*
 * Adapts AbstractCommand to commands whose containers come from persisted library entities.
 * Subclasses supply a page of entities, a single entity by id and a title, and may supply a
 * thumbnail; this class turns each entity into a Container. retrieveList builds one container per
 * entity, with an id generated from the entity id and the displayed parent id. retrieveSingleItem
 * parses the internal object id as a Long, looks the entity up and rebuilds the same container,
 * taking its parent node from the definition.
 */
package org.zensaria.upnp.service.contentdirectory.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.zensaria.db.entities.PersistedEntity;
import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.profile.Profile;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.upnp.service.contentdirectory.SearchCriteria;
import org.zensaria.upnp.service.contentdirectory.classes.Container;
import org.zensaria.upnp.service.contentdirectory.classes.ObjectClassType;
import org.zensaria.upnp.service.contentdirectory.definition.Definition;

/**
 * Lists library entities as containers. The internal id of each container is the entity id.
 */
public abstract class AbstractEntityContainerCommand<E extends PersistedEntity> extends AbstractCommand<Container> {

    public AbstractEntityContainerCommand(String objectId, ObjectType objectType, SearchCriteria searchCriteria,
            ObjectClassType containerClassType, ObjectClassType itemClassType, Profile rendererProfile, AccessGroup accessGroup,
            MediaFileType fileType, String idPrefix, int startIndex, int count, boolean disablePresentationSettings) {
        super(objectId, objectType, searchCriteria, containerClassType, itemClassType, rendererProfile, accessGroup, fileType, idPrefix,
                startIndex, count, disablePresentationSettings);
    }

    /**
     * Only container object types are accepted, since every result of this command is a Container.
     */
    @Override
    protected Set<ObjectType> getSupportedObjectTypes() {
        return ObjectType.getContainerTypes();
    }

    @Override
    protected List<Container> retrieveList() {
        List<Container> items = new ArrayList<Container>();
        // Paging by startIndex and count is left to the subclass, so each returned entity becomes
        // exactly one container, in the same order.
        for (E entity : retrieveEntityList()) {
            items.add(createContainer(getContainerTitle(entity), generateRuntimeObjectId(entity.getId()), getDisplayedContainerId(objectId),
                    getContainerThumbnailId(entity)));
        }
        return items;
    }

    @Override
    protected Container retrieveSingleItem() {
        // The internal id must be the decimal entity id, e.g. "42" becomes 42L; a non-numeric id
        // makes Long.valueOf throw NumberFormatException.
        E entity = retrieveSingleEntity(Long.valueOf(getInternalObjectId()));
        // An unknown entity id gives null rather than a container.
        if (entity == null) {
            return null;
        }
        // The requested objectId is reused as the container id, and the parent comes from the
        // definition rather than from the entity.
        return createContainer(getContainerTitle(entity), objectId, Definition.instance().getParentNodeId(objectId,
                disablePresentationSettings), getContainerThumbnailId(entity));
    }

    protected abstract List<E> retrieveEntityList();

    protected abstract E retrieveSingleEntity(Long entityId);

    protected abstract String getContainerTitle(E entity);

    /**
     * @return id of the cover image shown for the container, or null for none
     */
    protected Long getContainerThumbnailId(E entity) {
        // Default used by both the listing and the single lookup, which pass the value straight to
        // createContainer.
        return null;
    }
}
