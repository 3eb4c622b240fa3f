package org.zensaria.upnp.service.contentdirectory.command;

import org.zensaria.upnp.service.contentdirectory.BrowseItemsHolder;
import org.zensaria.upnp.service.contentdirectory.classes.DirectoryObject;

/**
 * Retrieves directory objects for an action node of the definition. Implementations need a public
 * constructor taking (objectId, objectType, searchCriteria, containerClassType, itemClassType,
 * rendererProfile, accessGroup, idPrefix, startIndex, count, disablePresentationSettings).
 */
public interface Command<T extends DirectoryObject> {

    /**
     * One page of the objects, with the number of all of them as the total.
     */
    BrowseItemsHolder<T> retrieveItemList() throws CommandExecutionException;

    /**
     * The object whose id the command was created with, or null if it does not exist.
     */
    T retrieveItem() throws CommandExecutionException;

    int retrieveItemCount() throws CommandExecutionException;
}
