/*
 * A renderer-profile hook. ActionNode and ContainerNode call filterContainerClassType, whenever
 * the profile supplies a filter, to replace the container class handed to a command for a given
 * container id.
 */
package org.zensaria.upnp.service.contentdirectory.definition;

import java.util.Map;

import org.zensaria.upnp.service.contentdirectory.classes.ClassProperties;
import org.zensaria.upnp.service.contentdirectory.classes.ObjectClassType;

public interface ContentDirectoryDefinitionFilter {
	String filterObjectId(String objectId, boolean disablePresentationSettings);
	
	ObjectClassType filterContainerClassType(ObjectClassType containerClassType, String containerId);
	
	void filterClassProperties(String objectId, Map<ClassProperties, Object> classProperties);
}
