package org.zensaria.upnp.service.contentdirectory.command;

import org.zensaria.upnp.service.contentdirectory.definition.Definition;

/**
 * Internal ids of recursive actions, which hold a whole path in one id segment: a repository, its
 * folders and an item, joined by SEPARATOR, e.g. "R1.F5.F6.I99" is file 99 in folder 6 of folder
 * 5 of repository 1. An item outside any repository is "I" and its id alone.
 */
public class RecursiveIdGenerator {
    public static final String SEPARATOR = ".";

    private static final String REPOSITORY = "R";
    private static final String FOLDER = "F";
    private static final String ITEM = "I";

    /**
     * Without a parent id only the internal id ("R1") is returned; with one, the full object id
     * of the repository listed by the action with the prefix under that parent.
     */
    public static String generateRepositoryObjectId(Long repositoryId, String parentId, String idPrefix) {
        String internalId = REPOSITORY + repositoryId;
        if (parentId == null) {
            return internalId;
        }
        return parentId + Definition.LEVEL_SEPARATOR + idPrefix + Definition.PREFIX_SEPARATOR + internalId;
    }

    public static String generateFolderObjectId(Long folderId, String parentId) {
        return parentId + SEPARATOR + FOLDER + folderId;
    }

    public static String generateItemObjectId(Long itemId, String parentId) {
        if (parentId == null || parentId.isEmpty()) {
            return ITEM + itemId;
        }
        return parentId + SEPARATOR + ITEM + itemId;
    }

    /**
     * @return the id without its last path element, or null if the path has only one element
     */
    public static String getRecursiveParentId(String objectId) {
        int separatorIndex = objectId.lastIndexOf(SEPARATOR);
        if (separatorIndex > objectId.lastIndexOf(Definition.LEVEL_SEPARATOR)) {
            return objectId.substring(0, separatorIndex);
        }
        return null;
    }

    /**
     * @return the repository id of the path, or null if it starts with an item
     */
    public static Long getRepositoryId(String recursiveId) {
        String firstElement = recursiveId.split("\\" + SEPARATOR)[0];
        return firstElement.startsWith(REPOSITORY) ? Long.valueOf(firstElement.substring(1)) : null;
    }

    /**
     * @return the id of the last folder of the path, or null if there is none
     */
    public static Long getFolderId(String recursiveId) {
        Long folderId = null;
        for (String element : recursiveId.split("\\" + SEPARATOR)) {
            if (element.startsWith(FOLDER)) {
                folderId = Long.valueOf(element.substring(1));
            }
        }
        return folderId;
    }

    /**
     * @return the item id of the path, or null if the path ends with a repository or folder
     */
    public static Long getItemId(String recursiveId) {
        String lastElement = recursiveId.substring(recursiveId.lastIndexOf(SEPARATOR) + 1);
        return lastElement.startsWith(ITEM) ? Long.valueOf(lastElement.substring(1)) : null;
    }
}
