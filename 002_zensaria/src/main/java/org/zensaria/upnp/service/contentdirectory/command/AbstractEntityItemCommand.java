/*
 * Adapts AbstractCommand to commands whose results are media items read from the library.
 * Subclasses return a page of entities or one entity by id, and this class wraps each one in an
 * Item titled by getItemTitle. Listing generates each item's id from the media item id and places
 * the item under the displayed container of the request. The single lookup parses the internal
 * object id as a Long, reuses the requested object id and takes the parent from the definition.
 */
package org.zensaria.upnp.service.contentdirectory.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.MediaItem;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.profile.Profile;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.upnp.service.contentdirectory.SearchCriteria;
import org.zensaria.upnp.service.contentdirectory.classes.Item;
import org.zensaria.upnp.service.contentdirectory.classes.ObjectClassType;
import org.zensaria.upnp.service.contentdirectory.definition.Definition;

/**
 * Lists media items of the library as items. The internal id of each item is the media item id.
 */
public abstract class AbstractEntityItemCommand<E extends MediaItem> extends AbstractCommand<Item> {

    public AbstractEntityItemCommand(String objectId, ObjectType objectType, SearchCriteria searchCriteria,
            ObjectClassType containerClassType, ObjectClassType itemClassType, Profile rendererProfile, AccessGroup accessGroup,
            MediaFileType fileType, String idPrefix, int startIndex, int count, boolean disablePresentationSettings) {
        super(objectId, objectType, searchCriteria, containerClassType, itemClassType, rendererProfile, accessGroup, fileType, idPrefix,
                startIndex, count, disablePresentationSettings);
    }

    /**
     * Only item object types are accepted, since every result is an Item.
     */
    @Override
    protected Set<ObjectType> getSupportedObjectTypes() {
        return ObjectType.getItemTypes();
    }

    @Override
    protected List<Item> retrieveList() {
        List<Item> items = new ArrayList<Item>();
        // Paging is left to retrieveEntityList, which reads startIndex and count; each entity maps
        // to one item, in order.
        for (E entity : retrieveEntityList()) {
            items.add(createItem(entity, getItemTitle(entity, false), generateRuntimeObjectId(entity.getId()),
                    getDisplayedContainerId(objectId)));
        }
        return items;
    }

    @Override
    protected Item retrieveSingleItem() {
        // A non-numeric internal id makes Long.valueOf throw NumberFormatException.
        E entity = retrieveSingleEntity(Long.valueOf(getInternalObjectId()));
        // A missing entity yields null rather than an item.
        if (entity == null) {
            return null;
        }
        return createItem(entity, getItemTitle(entity, false), objectId, Definition.instance().getParentNodeId(objectId,
                disablePresentationSettings));
    }

    protected abstract List<E> retrieveEntityList();

    protected abstract E retrieveSingleEntity(Long entityId);

    /**
     * No listing marks items, so markedItem is always false here.
     */
    protected String getItemTitle(E entity, boolean markedItem) {
        // The default title is the media item's own title; subclasses can override this method to
        // compose another one.
        return entity.getTitle();
    }
}
