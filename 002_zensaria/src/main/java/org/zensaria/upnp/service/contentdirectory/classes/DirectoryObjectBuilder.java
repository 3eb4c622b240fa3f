package org.zensaria.upnp.service.contentdirectory.classes;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.zensaria.config.Configuration;
import org.zensaria.upnp.service.contentdirectory.command.RecursiveIdGenerator;
import org.zensaria.upnp.service.contentdirectory.definition.Definition;
import org.zensaria.upnp.service.contentdirectory.definition.StaticContainerNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates directory objects of the requested class from the values of their class properties.
 */
public class DirectoryObjectBuilder {
    private static final Logger log = LoggerFactory.getLogger(DirectoryObjectBuilder.class);

    /**
     * A null or container class gives a Container, any other class the matching Item. ID and
     * TITLE go to the constructor. Every other value goes to the setter named after the
     * property's attribute name up to its first ".", so PARENT_ID goes to setParentID and ICON
     * ("icon.generatedURL") to setIcon. Values the object has no such setter for are left out.
     */
    public static DirectoryObject createInstance(ObjectClassType objectClass, Map<ClassProperties, Object> values, List<Resource> resources,
            Long entityId, boolean disablePresentationSettings) {
        String id = (String) values.get(ClassProperties.ID);
        String title = getTitle(id, (String) values.get(ClassProperties.TITLE), disablePresentationSettings);
        DirectoryObject object;
        if (objectClass == null || objectClass.isContainer()) {
            Container container = new Container(id, title);
            if (objectClass != null) {
                container.setObjectClass(objectClass);
            }
            object = container;
        } else {
            Item item = instantiateItem(objectClass, id, title);
            item.setObjectClass(objectClass);
            object = item;
        }
        for (Map.Entry<ClassProperties, Object> value : values.entrySet()) {
            if (value.getKey() != ClassProperties.ID && value.getKey() != ClassProperties.TITLE && value.getValue() != null) {
                setValue(object, value.getKey(), value.getValue());
            }
        }
        if (resources != null) {
            object.setResources(resources);
        }
        object.setEntityId(entityId);
        return object;
    }

    private static Item instantiateItem(ObjectClassType objectClass, String id, String title) {
        switch (objectClass) {
        case IMAGE_ITEM:
        case PHOTO:
            return new ImageItem(id, title);
        case AUDIO_ITEM:
            return new AudioItem(id, title);
        case MUSIC_TRACK:
            return new MusicTrack(id, title);
        default:
            return new VideoItem(id, title);
        }
    }

    private static void setValue(DirectoryObject object, ClassProperties property, Object value) {
        String attributeName = property.getAttributeName().split("\\.")[0];
        String setterName = "set" + Character.toUpperCase(attributeName.charAt(0)) + attributeName.substring(1);
        for (Method method : object.getClass().getMethods()) {
            if (method.getName().equals(setterName) && method.getParameterTypes().length == 1 && method.getParameterTypes()[0].isInstance(value)) {
                try {
                    method.invoke(object, value);
                } catch (Exception e) {
                    log.warn(String.format("Cannot set class attribute %s: %s", property, e.getMessage()));
                }
                return;
            }
        }
    }

    /**
     * With the console option to show the name of the parent category on, an object whose own
     * parent category shows only its content appears as "Category: title" where that content is
     * shown.
     */
    private static String getTitle(String id, String title, boolean disablePresentationSettings) {
        if (!disablePresentationSettings && Configuration.isBrowseMenuShowNameOfParentCategory()) {
            Definition definition = Definition.instance();
            String parentId = RecursiveIdGenerator.getRecursiveParentId(id);
            if (parentId == null) {
                parentId = definition.getParentNodeId(id, true);
            }
            if (definition.isOnlyShowContentsOfContainer(parentId, false)) {
                return String.format("%s: %s", ((StaticContainerNode) definition.getContainer(parentId)).getTitle(), title);
            }
        }
        return title;
    }
}
