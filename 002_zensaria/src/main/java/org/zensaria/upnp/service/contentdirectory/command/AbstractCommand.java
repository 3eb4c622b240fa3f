package org.zensaria.upnp.service.contentdirectory.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.MediaItem;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.profile.Profile;
import org.zensaria.upnp.service.contentdirectory.BrowseItemsHolder;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.upnp.service.contentdirectory.SearchCriteria;
import org.zensaria.upnp.service.contentdirectory.classes.ClassProperties;
import org.zensaria.upnp.service.contentdirectory.classes.Container;
import org.zensaria.upnp.service.contentdirectory.classes.DirectoryObject;
import org.zensaria.upnp.service.contentdirectory.classes.DirectoryObjectBuilder;
import org.zensaria.upnp.service.contentdirectory.classes.Item;
import org.zensaria.upnp.service.contentdirectory.classes.ObjectClassType;
import org.zensaria.upnp.service.contentdirectory.definition.Definition;
import org.zensaria.util.CollectionUtils;

/**
 * Base of the commands. objectId is the id of the object whose children are listed, or of the
 * object itself for retrieveItem. Count commands get a null profile and null classes, start 0 and
 * count 0.
 */
public abstract class AbstractCommand<T extends DirectoryObject> implements Command<T> {

    protected String objectId;
    protected ObjectType objectType;
    protected SearchCriteria searchCriteria;
    protected ObjectClassType containerClassType;
    protected ObjectClassType itemClassType;
    protected Profile rendererProfile;
    protected AccessGroup accessGroup;
    protected MediaFileType fileType;
    protected String idPrefix;
    protected int startIndex;
    protected int count;
    protected boolean disablePresentationSettings;

    public AbstractCommand(String objectId, ObjectType objectType, SearchCriteria searchCriteria, ObjectClassType containerClassType,
            ObjectClassType itemClassType, Profile rendererProfile, AccessGroup accessGroup, MediaFileType fileType, String idPrefix,
            int startIndex, int count, boolean disablePresentationSettings) {
        this.objectId = objectId;
        this.objectType = objectType;
        this.searchCriteria = searchCriteria;
        this.containerClassType = containerClassType;
        this.itemClassType = itemClassType;
        this.rendererProfile = rendererProfile;
        this.accessGroup = accessGroup;
        this.fileType = fileType;
        this.idPrefix = idPrefix;
        this.startIndex = startIndex;
        this.count = count;
        this.disablePresentationSettings = disablePresentationSettings;
    }

    /**
     * Nothing is listed for an object type the command does not support. With search criteria all
     * objects are listed, and the page is taken from those matching the criteria.
     */
    @Override
    public BrowseItemsHolder<T> retrieveItemList() throws CommandExecutionException {
        validate();
        BrowseItemsHolder<T> holder = new BrowseItemsHolder<T>();
        if (getSupportedObjectTypes().contains(objectType)) {
            if (searchCriteria != null && !searchCriteria.getMap().isEmpty()) {
                int pageStart = startIndex;
                int pageCount = count;
                startIndex = 0;
                count = Integer.MAX_VALUE;
                List<T> matchingItems = new ArrayList<T>();
                for (T item : retrieveList()) {
                    if (matchesSearchCriteria(item)) {
                        matchingItems.add(item);
                    }
                }
                holder.setItems(CollectionUtils.getSubList(matchingItems, pageStart, pageCount));
                holder.setTotalMatched(matchingItems.size());
            } else {
                // The list is read only when anything is requested, as the paging of the parent
                // node asks for the total alone with count 0.
                if (count > 0) {
                    holder.setItems(retrieveList());
                }
                holder.setTotalMatched(retrieveItemCount());
            }
        }
        return holder;
    }

    @Override
    public T retrieveItem() throws CommandExecutionException {
        validate();
        return retrieveSingleItem();
    }

    protected abstract Set<ObjectClassType> getSupportedClasses();

    protected Set<ObjectType> getSupportedObjectTypes() {
        return ObjectType.getAllTypes();
    }

    protected abstract List<T> retrieveList() throws CommandExecutionException;

    protected abstract T retrieveSingleItem() throws CommandExecutionException;

    protected String generateRuntimeObjectId(Object internalId) {
        return objectId + Definition.LEVEL_SEPARATOR + idPrefix + Definition.PREFIX_SEPARATOR + internalId;
    }

    protected String getInternalObjectId() {
        return getInternalObjectId(objectId);
    }

    /**
     * @return the text after PREFIX_SEPARATOR in the last segment of the id, null for the id of a
     *         static container
     */
    protected String getInternalObjectId(String objectId) {
        String lastSegment = objectId.substring(objectId.lastIndexOf(Definition.LEVEL_SEPARATOR) + 1);
        int prefixEnd = lastSegment.indexOf(Definition.PREFIX_SEPARATOR);
        return prefixEnd > -1 ? lastSegment.substring(prefixEnd + 1) : null;
    }

    /**
     * The id of the container the listed objects appear in: the container itself, or for a
     * container that shows only its content, the container that shows them.
     */
    protected String getDisplayedContainerId(String containerId) {
        Definition definition = Definition.instance();
        if (definition.isOnlyShowContentsOfContainer(containerId, disablePresentationSettings)) {
            return definition.getParentNodeId(containerId, disablePresentationSettings);
        }
        return containerId;
    }

    /**
     * Containers carry no entity id, as only media items can be bookmarked.
     */
    protected Container createContainer(String title, String containerId, String parentId, Long thumbnailId) {
        Map<ClassProperties, Object> values = ObjectValuesBuilder.instantiateValuesForContainer(title, containerId, parentId, objectType,
                searchCriteria, accessGroup, thumbnailId, disablePresentationSettings);
        return (Container) DirectoryObjectBuilder.createInstance(containerClassType, values, null, null, disablePresentationSettings);
    }

    protected Item createItem(MediaItem mediaItem, String title, String itemId, String parentId) {
        Map<ClassProperties, Object> values = ObjectValuesBuilder.instantiateValuesForItem(mediaItem, title, itemId, parentId,
                rendererProfile);
        return (Item) DirectoryObjectBuilder.createInstance(itemClassType, values, ResourceValuesBuilder.buildResources(mediaItem,
                rendererProfile), mediaItem.getId(), disablePresentationSettings);
    }

    private void validate() throws CommandExecutionException {
        Set<ObjectClassType> supportedClasses = getSupportedClasses();
        if (containerClassType != null && !supportedClasses.contains(containerClassType)) {
            throw new CommandExecutionException(String.format("Container class %s is not supported by %s", containerClassType,
                    getClass().getSimpleName()));
        }
        if (itemClassType != null && !supportedClasses.contains(itemClassType)) {
            throw new CommandExecutionException(String.format("Item class %s is not supported by %s", itemClassType,
                    getClass().getSimpleName()));
        }
    }

    /**
     * Only the class (the object's class or one derived from it) and the title (equal, ignoring
     * case) are compared; other criteria match every object.
     */
    private boolean matchesSearchCriteria(T item) {
        for (Map.Entry<ClassProperties, String> criterion : searchCriteria.getMap().entrySet()) {
            if (criterion.getKey() == ClassProperties.OBJECT_CLASS && !item.getObjectClass().getClassName().startsWith(criterion.getValue())) {
                return false;
            }
            if (criterion.getKey() == ClassProperties.TITLE && !criterion.getValue().equalsIgnoreCase(item.getTitle())) {
                return false;
            }
        }
        return true;
    }
}
