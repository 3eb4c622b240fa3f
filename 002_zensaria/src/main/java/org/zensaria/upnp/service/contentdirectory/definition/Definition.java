package org.zensaria.upnp.service.contentdirectory.definition;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.zensaria.config.Configuration;
import org.zensaria.library.search.SearchIndexer;

/**
 * The ContentDirectory definition tree, read once from the definition XML.
 * <p>
 * Object ids: a static container has the id given in the definition, "0" being the root. An
 * object produced by an action has the id of its parent object, LEVEL_SEPARATOR, the action's
 * idPrefix, PREFIX_SEPARATOR and the object's internal id, e.g. "A4_AA~12" is album 12 listed by
 * the action with prefix "AA" under container "A4", and "A4_AA~12_AAS~345" is track 345 of it.
 * Static ids and prefixes contain neither separator, and prefixes are unique in the tree, so the
 * last segment of any id names the node that produced it and the text before its last
 * LEVEL_SEPARATOR is its parent.
 */
public class Definition {
	public static final String LEVEL_SEPARATOR = "_";
	public static final String PREFIX_SEPARATOR = "~";

	private static final String ROOT_PARENT_ID = "-1";
	private static final String DEFINITION_FILE = "/org/zensaria/upnp/service/contentdirectory/definition/content-directory-definition.xml";

	private static Definition instance;

	private Map<String, StaticContainerNode> staticContainers = new LinkedHashMap<String, StaticContainerNode>();
	private Map<String, ActionNode> actions = new LinkedHashMap<String, ActionNode>();

	public Definition(ContainerNode root) throws ContentDirectoryDefinitionException {
		registerNode(root);
	}

	public static synchronized Definition instance() {
		if (instance == null) {
			try {
				instance = ContentDirectoryDefinitionParser.parseDefinition(Definition.class.getResourceAsStream(DEFINITION_FILE));
			} catch (ContentDirectoryDefinitionException e) {
				throw new RuntimeException(e.getMessage(), e);
			}
		}
		return instance;
	}

	/**
	 * @return the node that produces the object with the given id, or null if there is none
	 */
	public ContainerNode getContainer(String objectId) {
		StaticContainerNode staticContainer = staticContainers.get(objectId);
		if (staticContainer != null) {
			return staticContainer;
		}
		String lastSegment = objectId.substring(objectId.lastIndexOf(LEVEL_SEPARATOR) + 1);
		int prefixEnd = lastSegment.indexOf(PREFIX_SEPARATOR);
		if (prefixEnd > 0) {
			return actions.get(lastSegment.substring(0, prefixEnd));
		}
		return null;
	}

	/**
	 * Parent of a static container is its parent node ("-1" for the root), parent of any other
	 * object the text before the last LEVEL_SEPARATOR of its id. Unless the presentation settings
	 * are disabled, a parent that shows only its content is replaced by its own parent.
	 */
	public String getParentNodeId(String objectId, boolean disablePresentationSettings) {
		String parentId = getDefinedParentId(objectId);
		while (staticContainers.containsKey(parentId) && isOnlyShowContentsOfContainer(parentId, disablePresentationSettings)) {
			parentId = getDefinedParentId(parentId);
		}
		return parentId;
	}

	/**
	 * Only containers not shown the default way are stored in the configuration.
	 */
	public ContainerVisibilityType getContainerVisibility(String id, boolean disablePresentationSettings) {
		if (!disablePresentationSettings) {
			String visibility = Configuration.getBrowseMenuItemOptions().get(id);
			if (visibility != null) {
				return ContainerVisibilityType.valueOf(visibility);
			}
		}
		return ContainerVisibilityType.DISPLAYED;
	}

	public boolean isEnabledContainer(String id, boolean disablePresentationSettings) {
		return getContainerVisibility(id, disablePresentationSettings) == ContainerVisibilityType.DISPLAYED;
	}

	public boolean isOnlyShowContentsOfContainer(String id, boolean disablePresentationSettings) {
		return getContainerVisibility(id, disablePresentationSettings) == ContainerVisibilityType.CONTENT_DISPLAYED;
	}

	public boolean isDisabledContainer(String id, boolean disablePresentationSettings) {
		return getContainerVisibility(id, disablePresentationSettings) == ContainerVisibilityType.DISABLED;
	}

	public List<ActionNode> findNodesForSearchCategory(SearchIndexer.SearchCategory searchCategory) {
		List<ActionNode> nodes = new ArrayList<ActionNode>();
		for (ActionNode action : actions.values()) {
			if (action.getSearchCategories().contains(searchCategory)) {
				nodes.add(action);
			}
		}
		return nodes;
	}

	private String getDefinedParentId(String objectId) {
		StaticContainerNode staticContainer = staticContainers.get(objectId);
		if (staticContainer != null) {
			return staticContainer.getParent() != null ? ((StaticDefinitionNode) staticContainer.getParent()).getId() : ROOT_PARENT_ID;
		}
		return objectId.substring(0, objectId.lastIndexOf(LEVEL_SEPARATOR));
	}

	private void registerNode(ContainerNode node) throws ContentDirectoryDefinitionException {
		if (node instanceof StaticContainerNode) {
			String id = ((StaticContainerNode) node).getId();
			if (staticContainers.put(id, (StaticContainerNode) node) != null) {
				throw new ContentDirectoryDefinitionException(String.format("Container id %s is used more than once.", id));
			}
		} else {
			String idPrefix = ((ActionNode) node).getIdPrefix();
			if (actions.put(idPrefix, (ActionNode) node) != null) {
				throw new ContentDirectoryDefinitionException(String.format("Action idPrefix %s is used more than once.", idPrefix));
			}
		}
		for (DefinitionNode child : node.getChildNodes()) {
			registerNode((ContainerNode) child);
		}
	}
}
