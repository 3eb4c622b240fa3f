/*
 * Builds the content-directory definition tree from an XML stream. It locates the root container
 * element and then walks element children recursively: container elements become
 * StaticContainerNode and action elements become ActionNode, while any other tag aborts the parse.
 * Each node is validated right after construction, then appended to its parent's child list before
 * its own children are read. The finished root is wrapped in a Definition.
 */
package org.zensaria.upnp.service.contentdirectory.definition;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPathExpressionException;

import org.zensaria.library.search.SearchIndexer;
import org.zensaria.upnp.service.contentdirectory.classes.ObjectClassType;
import org.zensaria.util.ObjectValidator;
import org.zensaria.util.XPathUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ContentDirectoryDefinitionParser {
	private static final Logger log = LoggerFactory.getLogger(ContentDirectoryDefinitionParser.class);
	private static final String TAG_ACTION = "action";
	private static final String TAG_CONTAINER = "container";

	public static Definition parseDefinition(InputStream definitionStream) throws ContentDirectoryDefinitionException {
		// A missing stream is reported as a definition error, not as a NullPointerException.
		if (definitionStream == null) {
			throw new ContentDirectoryDefinitionException("ContentDirectory definition is not present.");
		}
		try {
			Node definitionRoot = XPathUtil.getRootNode(definitionStream);
			// find root container
			Node rootContainerNode = XPathUtil.getNode(definitionRoot, TAG_CONTAINER);
			if (rootContainerNode == null) {
				throw new ContentDirectoryDefinitionException("ContentDirectory definition doesn't contain a root node.");
			}

			log.info("Parsing ContentDirectory definition");
			// The root is built with a null parent; it goes through the same creation and
			// validation as nested containers.
			ContainerNode root = createContainerNode(rootContainerNode, null);
			processNodeChildren(rootContainerNode, root);
			Definition definition = new Definition(root);
			return definition;

		} catch (XPathExpressionException e) {
			// XPath failures become definition errors, and the original cause is not attached.
			throw new ContentDirectoryDefinitionException("Cannot parse definition XML. It is corrupted.");
		}

	}

	private static void processNodeChildren(Node parentNode, ContainerNode parentDefinitionNode)
			throws ContentDirectoryDefinitionException, XPathExpressionException {
		DefinitionNode childDefinitionNode;

		NodeList childNodes = XPathUtil.getNodeSet(parentNode, "./*");
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node childNode = childNodes.item(i);

			if (childNode.getLocalName().equals(TAG_CONTAINER)) {
				childDefinitionNode = createContainerNode(childNode, parentDefinitionNode);
			} else if (childNode.getLocalName().equals(TAG_ACTION)) {
				childDefinitionNode = createActionNode(childNode, parentDefinitionNode);
			} else {
				throw new ContentDirectoryDefinitionException(String.format("Unsupported tag encountered: %s",
						childNode.getLocalName()));
			}
			// The parent is both passed to the child's constructor and given the child in its list
			// here.
			parentDefinitionNode.getChildNodes().add(childDefinitionNode);
			// process child nodes
			if (childDefinitionNode instanceof ContainerNode) {
				processNodeChildren(childNode, (ContainerNode) childDefinitionNode);
			}
		}
	}

	private static ContainerNode createContainerNode(Node node, DefinitionNode parent)
			throws ContentDirectoryDefinitionException, XPathExpressionException {
		String nodeId = XPathUtil.getNodeValue(node, "@id");
		String nodeTitleKey = XPathUtil.getNodeValue(node, "@title_key");
		String nodeContainerClass = XPathUtil.getNodeValue(node, "@containerClass");
		String nodeBrowsable = XPathUtil.getNodeValue(node, "@browsable");
		String nodeEditable = XPathUtil.getNodeValue(node, "@editable");
		String nodeCacheRegion = XPathUtil.getNodeValue(node, "@cacheRegion");

		log.debug(String.format(
				"Found Container node with attributes: id=%s, titleKey=%s, class=%s, cacheRegion=%s, browsable = %s, editable = %s",
				nodeId, nodeTitleKey, nodeContainerClass, nodeCacheRegion, nodeBrowsable, nodeEditable));
		try {
			// An unknown class name makes valueOf throw IllegalArgumentException, which the catch
			// turns into a definition error naming the class.
			StaticContainerNode container = new StaticContainerNode(nodeId, nodeTitleKey,
					ObjectClassType.valueOf(nodeContainerClass), parent, nodeCacheRegion);
			// Browsable and editable are set only when the attribute is non-empty; otherwise the
			// node keeps its defaults. parseBoolean gives true only for "true" in any letter case.
			if (ObjectValidator.isNotEmpty(nodeBrowsable)) {
				container.setBrowsable(Boolean.parseBoolean(nodeBrowsable));
			}
			if (ObjectValidator.isNotEmpty(nodeEditable)) {
				container.setEditable(Boolean.parseBoolean(nodeEditable));
			}
			// Validated before its children are added, so the check covers only this node's own
			// attributes.
			container.validate();
			return container;
		} catch (IllegalArgumentException e) {
			throw new ContentDirectoryDefinitionException(String.format("Object class %s doesn't exist",
					nodeContainerClass), e);
		}

	}

	private static ActionNode createActionNode(Node node, DefinitionNode parent)
			throws ContentDirectoryDefinitionException, XPathExpressionException {
		String nodeCommandClass = XPathUtil.getNodeValue(node, "@command");
		String nodeContainerClass = XPathUtil.getNodeValue(node, "@containerClass");
		String nodeItemClass = XPathUtil.getNodeValue(node, "@itemClass");
		String nodeIdPrefix = XPathUtil.getNodeValue(node, "@idPrefix");
		// Boolean.valueOf is true only for "true" in any letter case; an absent or other value
		// gives false.
		boolean recursive = Boolean.valueOf(XPathUtil.getNodeValue(node, "@recursive"));
		String nodeCacheRegion = XPathUtil.getNodeValue(node, "@cacheRegion");
		String nodeSearchCategories = XPathUtil.getNodeValue(node, "@searchCategory");
		
		log.debug(String.format(
				"Found Action node with attributes: command=%s, containerClass=%s, itemClass=%s, idPrefix=%s, recursive=%s, cacheRegion=%s",
				nodeCommandClass, nodeContainerClass, nodeItemClass, nodeIdPrefix,  recursive, nodeCacheRegion));
		try {
			// Optional classes become null when empty; ActionNode.validate then requires at least
			// one of the two.
			ObjectClassType containerClassType = ObjectValidator.isNotEmpty(nodeContainerClass) ? ObjectClassType
					.valueOf(nodeContainerClass) : null;
			List<SearchIndexer.SearchCategory> searchCategories = new ArrayList<SearchIndexer.SearchCategory>();
			if (ObjectValidator.isNotEmpty(nodeSearchCategories)) {
				// Splits on single whitespace characters: "A B" gives two names, while two spaces
				// in a row give an empty token, which valueOf rejects.
				for (String searchCategory : nodeSearchCategories.split("\\s")) {
					searchCategories.add(SearchIndexer.SearchCategory.valueOf(searchCategory));
				}
			}
			ObjectClassType itemClassType = ObjectValidator.isNotEmpty(nodeItemClass) ? ObjectClassType
					.valueOf(nodeItemClass) : null;
			ActionNode action = new ActionNode(nodeCommandClass, nodeIdPrefix,
					containerClassType, itemClassType, parent, nodeCacheRegion, recursive,searchCategories);
			action.validate();
			return action;
		} catch (IllegalArgumentException e) {
			// Failed class and search-category lookups both end here under the same message, with
			// the enum's own message appended.
			throw new ContentDirectoryDefinitionException(String.format("Object class doesn't exist: %s", e
					.getMessage()), e);
		}
	}

}
