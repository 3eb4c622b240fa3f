/*
 * Presents initials as containers without thumbnails. Subclasses supply a page of initial strings,
 * and each one becomes a container whose title is the initial and whose id is generated from its
 * Unicode code. A single lookup reverses this: it parses the internal id as an int and turns the
 * code back into a character for the title, so no storage is read.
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
import org.zensaria.util.StringUtils;

/**
 * Lists initials as containers titled by the initial. The internal id is the character code of
 * the initial, e.g. 65 for "A".
 */
public abstract class AbstractListInitialsCommand extends AbstractCommand<Container> {

    public AbstractListInitialsCommand(String objectId, ObjectType objectType, SearchCriteria searchCriteria,
            ObjectClassType containerClassType, ObjectClassType itemClassType, Profile rendererProfile, AccessGroup accessGroup,
            MediaFileType fileType, String idPrefix, int startIndex, int count, boolean disablePresentationSettings) {
        super(objectId, objectType, searchCriteria, containerClassType, itemClassType, rendererProfile, accessGroup, fileType, idPrefix,
                startIndex, count, disablePresentationSettings);
    }

    @Override
    protected Set<ObjectClassType> getSupportedClasses() {
        // Initial containers may be announced as plain containers or as storage folders.
        return new HashSet<ObjectClassType>(Arrays.asList(ObjectClassType.CONTAINER, ObjectClassType.STORAGE_FOLDER));
    }

    @Override
    protected Set<ObjectType> getSupportedObjectTypes() {
        return ObjectType.getContainerTypes();
    }

    @Override
    protected List<Container> retrieveList() {
        List<Container> items = new ArrayList<Container>();
        // The subclass gets the paging window and returns the initials for it; each returned
        // string becomes one container, in order.
        for (String initial : getListOfInitials(startIndex, count)) {
            // The id carries the code and not the string. retrieveSingleItem turns the code back
            // into the title, so getUnicodeCode and getCharacterForCode must stay inverse to each
            // other.
            items.add(createContainer(initial, generateRuntimeObjectId(StringUtils.getUnicodeCode(initial)),
                    getDisplayedContainerId(objectId), null));
        }
        return items;
    }

    @Override
    protected Container retrieveSingleItem() {
        // The container is built from the id alone, without a lookup, so it is never null. A
        // non-numeric internal id makes Integer.parseInt throw NumberFormatException.
        return createContainer(StringUtils.getCharacterForCode(Integer.parseInt(getInternalObjectId())), objectId, Definition.instance()
                .getParentNodeId(objectId, disablePresentationSettings), null);
    }

    /**
     * Receives startIndex and count from retrieveList; the order of the returned list is the order
     * in which the containers are shown.
     */
    protected abstract List<String> getListOfInitials(int startIndex, int count);
}
