package org.zensaria.upnp.service.contentdirectory.definition;

/**
 * Node whose object id is fixed in the definition.
 */
public interface StaticDefinitionNode {
	String getId();
}
