/*
 * Lists years as browse containers, leaving the fetching of years to subclasses. retrieveList asks
 * getListOfYears for one page and wraps each year in a container under the current object.
 * retrieveSingleItem rebuilds a single year container from the object id alone, with no library
 * lookup.
 */
package org.zensaria.upnp.service.contentdirectory.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.profile.Profile;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.upnp.service.contentdirectory.SearchCriteria;
import org.zensaria.upnp.service.contentdirectory.classes.Container;
import org.zensaria.upnp.service.contentdirectory.classes.ObjectClassType;
import org.zensaria.upnp.service.contentdirectory.definition.Definition;

/**
 * Lists years as containers. The year is both the title and the internal id.
 */
public abstract class AbstractListYearsCommand extends AbstractCommand<Container> {

    public AbstractListYearsCommand(String objectId, ObjectType objectType, SearchCriteria searchCriteria,
            ObjectClassType containerClassType, ObjectClassType itemClassType, Profile rendererProfile, AccessGroup accessGroup,
            MediaFileType fileType, String idPrefix, int startIndex, int count, boolean disablePresentationSettings) {
        super(objectId, objectType, searchCriteria, containerClassType, itemClassType, rendererProfile, accessGroup, fileType, idPrefix,
                startIndex, count, disablePresentationSettings);
    }

    @Override
    protected Set<ObjectClassType> getSupportedClasses() {
        // A new set on each call, so callers may change it without affecting later calls.
        return new HashSet<ObjectClassType>(Arrays.asList(ObjectClassType.CONTAINER, ObjectClassType.STORAGE_FOLDER));
    }

    @Override
    protected Set<ObjectType> getSupportedObjectTypes() {
        return ObjectType.getContainerTypes();
    }

    @Override
    protected List<Container> retrieveList() {
        List<Container> items = new ArrayList<Container>();
        // Paging is passed straight through and the result is not trimmed here, so the subclass
        // must apply startIndex and count itself.
        for (Integer year : getListOfYears(accessGroup, startIndex, count)) {
            // For year 2004 the title is "2004" and the child id comes from
            // generateRuntimeObjectId(2004); the parent is the displayed form of this command's
            // object id.
            items.add(createContainer(year.toString(), generateRuntimeObjectId(year), getDisplayedContainerId(objectId), null));
        }
        return items;
    }

    @Override
    protected Container retrieveSingleItem() {
        // The internal id, which is the year, serves as the title, and the parent id is resolved
        // through the definition.
        return createContainer(getInternalObjectId(), objectId, Definition.instance().getParentNodeId(objectId, disablePresentationSettings),
                null);
    }

    /**
     * Returns at most count years starting at startIndex that are visible to the access group.
     */
    protected abstract List<Integer> getListOfYears(AccessGroup accessGroup, int startIndex, int count);
}
