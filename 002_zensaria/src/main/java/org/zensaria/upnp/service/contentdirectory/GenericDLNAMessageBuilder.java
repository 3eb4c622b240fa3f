package org.zensaria.upnp.service.contentdirectory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.zensaria.delivery.HostInfo;
import org.zensaria.upnp.service.contentdirectory.classes.ClassProperties;
import org.zensaria.upnp.service.contentdirectory.classes.Container;
import org.zensaria.upnp.service.contentdirectory.classes.DirectoryObject;
import org.zensaria.upnp.service.contentdirectory.classes.ObjectClassType;
import org.zensaria.upnp.service.contentdirectory.classes.Resource;
import org.zensaria.util.StringUtils;
import org.zensaria.util.XmlUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Builds a DIDL-Lite DOM from directory objects and reads each value through the getters that
 * ClassProperties names. Optional fields are written only when the filter allows them. Mandatory
 * fields are always attempted and throw if their value is null.
 */
public class GenericDLNAMessageBuilder implements ContentDirectoryMessageBuilder {
	private static final Logger log = LoggerFactory.getLogger(GenericDLNAMessageBuilder.class);

	private static DocumentBuilder xmlBuilder;
	/**
	 * Null means the filter was "*" and every field is included. Otherwise it holds the trimmed,
	 * lower-cased filter names.
	 */
	private Set<String> includedFields;

	// static initialization
	static {
		// One DocumentBuilder is shared by all instances. DocumentBuilder is not thread-safe, so
		// buildXML locks it while creating documents.
		try {
			xmlBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			log.error("Cannot instantiate XML builder.", e);
		}
	}

	/**
	 * @param filter
	 *            list of field names that will be in response messages. If * is provided then all fields will be
	 *            included, otherwise only specified fields with required fields will be included
	 */
	public GenericDLNAMessageBuilder(String filter) {
		// if filter is set to * include all fields
		if (!filter.equals("*")) {
			// otherwise initialize the set of fields to filter
			includedFields = new HashSet<String>();
			// Only the exact string "*" disables filtering, and the filter must not be null.
			// "dc:title, res" yields "dc:title" and "res" after trimming.
			String[] fields = filter.split(",");
			for (String field : fields) {
				// filter names are compared case-insensitively
				includedFields.add(StringUtils.localeSafeToLowercase(field.trim()));
			}
		}
	}

	/**
	 * Produces one DIDL-Lite root with one child per object, in list order. An empty list yields
	 * just the root.
	 */
	@Override
	public Document buildXML(List<DirectoryObject> objects) {
		// creates XML skeleton
		Document xml = null;
		// Creation is serialized because the static builder is shared across threads.
		synchronized (xmlBuilder) {
			xml = xmlBuilder.newDocument();
		}

		// store root node
		Node rootNode = storeRootNode(xml);
		// for each object create a node
		for (DirectoryObject object : objects) {
			storeObjectNode(object, rootNode);
		}
		return xml;
	}

	/**
	 * @return the information about the host. By default, HostInfo.defaultHostInfo() is returned but descendants have
	 *         the option to provide their own implementation
	 */
	protected HostInfo getHostInfo() {
		// Passed to any getter whose single parameter is a HostInfo, so subclasses can change the
		// host used in generated values.
		return HostInfo.defaultHostInfo();
	}

	/**
	 * Generic implementation for the DIDL-Lite node
	 */
	protected Node storeRootNode(Document document) {
		// The prefixes are declared through the xmlns namespace URI so that they serialize as
		// namespace declarations. Subclasses may add more, as PacketVideoDLNAMessageBuilder does
		// with pv.
		Element rootNode = document.createElementNS("urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/", "DIDL-Lite"); //$NON-NLS-2$
		rootNode.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:dc", "http://purl.org/dc/elements/1.1/"); //$NON-NLS-2$
		rootNode.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:upnp", "urn:schemas-upnp-org:metadata-1-0/upnp/"); //$NON-NLS-2$
		rootNode.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:dlna", "urn:schemas-dlna-org:metadata-1-0/"); //$NON-NLS-2$
		// subclasses may add other namespace attributes

		document.appendChild(rootNode);
		return rootNode;
	}

	/**
	 * Either store Item or Container node, depending on the type of the provided object
	 */
	protected void storeObjectNode(DirectoryObject object, Node rootNode) {
		Node objectNode = null;
		// container node
		if (object instanceof Container) {
			objectNode = getDocument(rootNode).createElement("container"); //$NON-NLS-1$
			storeContainerFields(objectNode, object);
		}
		// item node
		else {
			objectNode = getDocument(rootNode).createElement("item"); //$NON-NLS-1$
			storeItemFields(objectNode, object);
		}

		rootNode.appendChild(objectNode);
	}

	/**
	 * Generic implementation for container objects. The order of fields matters. Descended classes may extend this
	 * method with the vendor specific containers information
	 */
	protected void storeContainerFields(Node containerNode, DirectoryObject object) {
		// attributes ------------------------------------------------------------------------------
		storeAttribute(containerNode, object, ClassProperties.ID, true);
		// ID, parent ID and restricted are mandatory. A null value throws RuntimeException and
		// aborts the whole response. The other attributes appear only if the filter names them.
		storeAttribute(containerNode, object, ClassProperties.PARENT_ID, true);
		storeAttribute(containerNode, object, ClassProperties.RESTRICTED, true);
		storeAttribute(containerNode, object, ClassProperties.CHILD_COUNT, false);
		storeAttribute(containerNode, object, ClassProperties.SEARCHABLE, false);

		// nodes
		storeNode(containerNode, object, ClassProperties.ICON, false);
		storeNode(containerNode, object, ClassProperties.TITLE, true);
		storeNode(containerNode, object, ClassProperties.OBJECT_CLASS, true);
		storeNode(containerNode, object, ClassProperties.ARTIST, false);

		// album art
		Node albumArtNode = storeNode(containerNode, object, ClassProperties.ALBUM_ART_URI, false);
		// ------------ DLNA profiles -------------
		storeStaticAttribute(albumArtNode, "dlna:profileID", "urn:schemas-dlna-org:metadata-1-0/", "JPEG_TN"); //$NON-NLS-2$ //$NON-NLS-3$

		// Resources are written last in the element. The profileID above is skipped when no album
		// art node was created, because storeStaticAttribute ignores a null node.
		storeResources(containerNode, object);
	}

	/**
	 * Generic implementation for item object. The order of fields matters. Methods may be extended by descendants
	 * with vendor specific fields
	 */
	protected void storeItemFields(Node itemNode, DirectoryObject object) {
		// attributes
		storeAttribute(itemNode, object, ClassProperties.ID, true);
		// Same mandatory attributes as for containers. A missing one aborts building.
		storeAttribute(itemNode, object, ClassProperties.PARENT_ID, true);
		storeAttribute(itemNode, object, ClassProperties.RESTRICTED, true);
		storeAttribute(itemNode, object, ClassProperties.REF_ID, false);

		// nodes
		storeNode(itemNode, object, ClassProperties.TITLE, true);
		storeNode(itemNode, object, ClassProperties.OBJECT_CLASS, true);
		storeNode(itemNode, object, ClassProperties.CREATOR, false);

		// album art
		Node albumArtNode = storeNode(itemNode, object, ClassProperties.ALBUM_ART_URI, false);
		// ------------ DLNA profiles -------------
		storeStaticAttribute(albumArtNode, "dlna:profileID", "urn:schemas-dlna-org:metadata-1-0/", "JPEG_TN"); //$NON-NLS-2$ //$NON-NLS-3$

		storeNode(itemNode, object, ClassProperties.ORIGINAL_TRACK_NUMBER, false);
		storeNode(itemNode, object, ClassProperties.ICON, false);
		// metadata
		storeNode(itemNode, object, ClassProperties.ALBUM, false);
		storeNode(itemNode, object, ClassProperties.DATE, false);
		storeNode(itemNode, object, ClassProperties.GENRE, false);
		storeNode(itemNode, object, ClassProperties.DESCRIPTION, false);
		storeNode(itemNode, object, ClassProperties.RIGHTS, false);
		storeNode(itemNode, object, ClassProperties.PUBLISHER, false);
		storeNode(itemNode, object, ClassProperties.ARTIST, false);
		storeNode(itemNode, object, ClassProperties.RATING, false);

		storeNode(itemNode, object, ClassProperties.ACTOR, false);
		storeNode(itemNode, object, ClassProperties.DIRECTOR, false);
		storeNode(itemNode, object, ClassProperties.PRODUCER, false);

		storeResources(itemNode, object);
	}

	/**
	 * Every resource becomes its own res child, in list order, unless the filter names no res
	 * property at all.
	 */
	private void storeResources(Node itemNode, DirectoryObject object) {
		if (isResourceRequired()) {
			for (Resource resource : object.getResources()) {
				storeResource(itemNode, resource);
			}
		}
	}

	/**
	 * Generic implementation for the item resource object
	 */
	protected void storeResource(Node itemNode, Resource resource) {
		// nodes
		Node resourceNode = storeNode(itemNode, resource, ClassProperties.RESOURCE_URL, true);

		// attributes
		storeAttribute(resourceNode, resource, ClassProperties.RESOURCE_DURATION, false);
		// Both the URL and protocolInfo are mandatory. A resource without either throws.
		storeAttribute(resourceNode, resource, ClassProperties.RESOURCE_PROTOCOLINFO, true);
		storeAttribute(resourceNode, resource, ClassProperties.RESOURCE_SIZE, false);
		storeAttribute(resourceNode, resource, ClassProperties.RESOURCE_BITRATE, false);
		storeAttribute(resourceNode, resource, ClassProperties.RESOURCE_CHANNELS, false);
		storeAttribute(resourceNode, resource, ClassProperties.RESOURCE_SAMPLE_FREQUENCY, false);
		storeAttribute(resourceNode, resource, ClassProperties.RESOURCE_RESOLUTION, false);
		storeAttribute(resourceNode, resource, ClassProperties.RESOURCE_COLOR_DEPTH, false);
	}

	/**
	 * Method that stores a node in the DOM
	 * 
	 * @param parentNode
	 *            parentNode to assign the node to
	 * @param object
	 *            provides the information for the attribute
	 * @param classAttribute
	 *            the annotation that provides attribute naming
	 * @param propertyXMLName
	 *            the element name used in the message
	 * @param mandatory
	 *            determines if the exception should be thrown if no attribute is found
	 * @return the reference to the node that was created (or null if its value is null or an array)
	 * @throws RuntimeException
	 *             if a mandatory value is missing
	 */
	protected Node storeNode(Node parentNode, Object object, ClassProperties classAttribute, String propertyXMLName,
			boolean mandatory) {
		// A null parent returns null without throwing. This lets callers chain on nodes that were
		// never created, such as a filtered-out element.
		if (parentNode != null) {
			if (!mandatory) {
				// Filtered-out optional fields return before the getter is ever invoked.
				if (!fieldIncluded(classAttribute)) {
					return null;
				}
			}

			Object value = getObjectValue(classAttribute.getAttributeName(), object);
			if (value != null) {
				Document document = getDocument(parentNode);

				// Each array entry gets its own element, so a two-value array yields two sibling
				// elements. No single node exists for attributes to attach to, so the method
				// returns null.
				if (value.getClass().isArray()) {
					// array handling - we're adding a new node for every value
					for (Object arrayItem : (Object[]) value) {
						Node node = document.createElement(propertyXMLName); //$NON-NLS-1$
						node.setTextContent(castObjectValue(arrayItem));
						parentNode.appendChild(node);
					}
					// no single node to return for arrays
					return null;
				} else {
					Node node = document.createElement(propertyXMLName); //$NON-NLS-1$
					node.setTextContent(castObjectValue(value));
					parentNode.appendChild(node);

					return node;
				}
			}

			// Also reached when the getter failed, because getObjectValue turns errors into null.
			if (mandatory)
				throw new RuntimeException(String.format("Missing required class attribute '%s'", classAttribute));
		}

		return null;
	}

	/**
	 * Stores a node using the !IDENTICAL! name of the node as the XML<br/>
	 * See description from #storeNode(Node, Object, ClassProperty, String, boolean) for rest of the params
	 */
	protected Node storeNode(Node parentNode, Object object, ClassProperties classAttribute, boolean mandatory) {
		return storeNode(parentNode, object, classAttribute, classAttribute.getFirstPropertyXMLName(), mandatory);
	}

	/**
	 * Method that stores dynamic attribute values in the DOM
	 * 
	 * @param parentNode
	 *            parentNode to assign the node to
	 * @param object
	 *            provides the information for the attribute
	 * @param classAttribute
	 *            the annotation that provides attribute naming
	 * @param propertyXMLName
	 *            property name used in the message (may be prefixed, such as "pv:subtitleFileUri")
	 * @param mandatory
	 *            determines if the exception should be thrown if no attribute is found
	 * @return true if the attribute was stored
	 * @throws RuntimeException
	 *             if a mandatory value is missing
	 */
	protected boolean storeAttribute(Node parentNode, Object object, ClassProperties classAttribute,
			String propertyXMLName, boolean mandatory) {
		// Same rule as storeNode: mandatory attributes ignore the filter, and a null parent does
		// nothing.
		if ((parentNode != null) && (mandatory || (fieldIncluded(classAttribute)))) {
			Object value = getObjectValue(classAttribute.getAttributeName(), object);

			if (value != null) {
				Document document = getDocument(parentNode);
				Attr attribute = document.createAttribute(propertyXMLName);
				attribute.setTextContent(castObjectValue(value));
				// setNamedItem replaces an existing attribute with the same name, so a later call
				// overwrites an earlier one.
				parentNode.getAttributes().setNamedItem(attribute);
				return true;
			}
			if (mandatory)
				throw new RuntimeException(String.format("Missing required class attribute '%s' on object: %s",
						classAttribute, object.toString()));
		}
		return false;
	}

	/**
	 * Simplified version of #storeAttribute that is used with the !IDENTICAL! name as the one used in the XML<br/>
	 * See description from #storeAttribute(Node, Object, ClassProperty, String, boolean) for rest of the params
	 */
	protected void storeAttribute(Node parentNode, Object object, ClassProperties classAttribute, boolean mandatory) {
		storeAttribute(parentNode, object, classAttribute, classAttribute.getFirstPropertyXMLName(), mandatory);
	}

	/**
	 * Stores static attributes that relate to custom vendor namespace, i.e. "xmlns:pv='http://www.pv.com/pvns/"
	 * 
	 * @param parentNode
	 * @param attributeName
	 * @param namespace
	 * @param value
	 */
	protected void storeStaticAttribute(Node parentNode, String attributeName, String namespace, Object value) {
		if (parentNode != null) {
			Document document = getDocument(parentNode);

			// The attribute is created in the given namespace, with its prefix taken from
			// attributeName.
			Attr attribute = document.createAttributeNS(namespace, attributeName);
			attribute.setTextContent(castObjectValue(value));
			parentNode.getAttributes().setNamedItem(attribute);
		}
	}

	/**
	 * Method that gets the object value for specific attribute "path". It assumes that all nodes in the path have a
	 * getter with the same naming convention (i.e. "getSomeField" or "isSomeField") and returns the final value.
	 * 
	 * @param classAttribute
	 *            string that represents the attribute name
	 * @param object
	 *            the data object that contains the data
	 * @return value of the attribute, or null if it cannot be resolved
	 */
	protected Object getObjectValue(String classAttribute, Object object) {
		if (object != null) {
			// Strips the 9-character "resource." prefix, so "resource.duration" on a Resource
			// resolves to getDuration().
			if ((object instanceof Resource) && (classAttribute.startsWith("resource."))) { //$NON-NLS-2$
				classAttribute = classAttribute.substring(9); // attributes on resource object are listed on top level
				// under Resource class
			}

			// A dotted path walks getters: "a.b" calls getA(), then getB() on that result. The
			// walk stops at the first null.
			String[] attributes = classAttribute.split("\\."); //$NON-NLS-1$
			Object result = getObjectValueForAttribute(attributes[0], object);
			for (int i = 1; (i < attributes.length && result != null); i++) {
				result = getObjectValueForAttribute(attributes[i], result);
			}

			return result;
		}

		return null;
	}

	private Object getObjectValueForAttribute(String classAttribute, Object object) {
		// finds the getter and invokes it
		Class<?> objectClass = object.getClass();

		Method getterMethod = null;
		String propertyName = capitalizePropertyName(classAttribute);
		try {
			// A "get" method wins over an "is" method. Overloads are not told apart; the first
			// public method with the name is used.
			getterMethod = findGetter(objectClass, "get" + propertyName);
			if (getterMethod == null) {
				getterMethod = findGetter(objectClass, "is" + propertyName);
			}
		} catch (SecurityException e) {
			log.error(String.format("Cannot access getter for class attribute %s: %s", classAttribute, e.getMessage()));
		}
		if (getterMethod != null) {
			try {
				Class<?>[] parameterTypes = getterMethod.getParameterTypes();
				// A getter taking one HostInfo receives getHostInfo(). Any other getter is invoked
				// with no arguments.
				if ((parameterTypes != null) && (parameterTypes.length == 1)
						&& HostInfo.class.isAssignableFrom(parameterTypes[0])) {
					return getterMethod.invoke(object, getHostInfo());
				} else {
					return getterMethod.invoke(object);
				}
			} catch (InvocationTargetException e) {
				log.error(String.format("Getter for class attribute %s cannot be invoked: %s", classAttribute,
						e.getTargetException().getMessage()));
				return null;
			} catch (Exception e) {
				log.error(String.format("Getter for class attribute %s cannot be invoked: %s", classAttribute,
						e.getMessage()));
				return null;
			}
		} else
			return null;
	}

	/**
	 * @param objectClass
	 * @param methodName
	 * @return the first public method with the given name, or null
	 */
	private Method findGetter(Class<?> objectClass, String methodName) {
		for (Method m : objectClass.getMethods()) {
			if (m.getName().equals(methodName)) {
				return m;
			}
		}
		return null;
	}

	/**
	 * @param s
	 * @return the string with its first character in upper case
	 */
	private String capitalizePropertyName(String s) {
		// An empty string is returned unchanged, which avoids indexing chars[0].
		if (s.length() == 0)
			return s;
		char[] chars = s.toCharArray();
		chars[0] = Character.toUpperCase(chars[0]);
		return new String(chars);
	}

	/**
	 * A Document has no owner document under DOM, so the parent itself is the document.
	 */
	private Document getDocument(Node parentNode) {
		Document document = parentNode.getOwnerDocument();
		if (document == null) {
			document = (Document) parentNode;
		}
		return document;
	}

	/**
	 * Always true when no filter was given.
	 */
	private boolean fieldIncluded(ClassProperties fieldName) {
		if ((includedFields != null) && (!includedFieldsContainsAnyPropertyFilterName(fieldName))) {
			return false;
		}
		return true;

	}

	/**
	 * Method determines if resource structure needs to be filled based on the response filter value
	 */
	protected boolean isResourceRequired() {
		// Resources are needed unless a filter exists and names none of the res properties.
		if ((includedFields != null)
				&& (!includedFieldsContainsAnyPropertyFilterName(ClassProperties.RESOURCE_URL))
				&& (!includedFieldsContainsAnyPropertyFilterName(ClassProperties.RESOURCE_DURATION))
				&& (!includedFieldsContainsAnyPropertyFilterName(ClassProperties.RESOURCE_PROTOCOLINFO))
				&& (!includedFieldsContainsAnyPropertyFilterName(ClassProperties.RESOURCE_SIZE))
				&& (!includedFieldsContainsAnyPropertyFilterName(ClassProperties.RESOURCE_BITRATE))
				&& (!includedFieldsContainsAnyPropertyFilterName(ClassProperties.RESOURCE_CHANNELS))
				&& (!includedFieldsContainsAnyPropertyFilterName(ClassProperties.RESOURCE_SAMPLE_FREQUENCY))
				&& (!includedFieldsContainsAnyPropertyFilterName(ClassProperties.RESOURCE_RESOLUTION))
				&& (!includedFieldsContainsAnyPropertyFilterName(ClassProperties.RESOURCE_COLOR_DEPTH))) {
			return false;
		}
		return true;
	}

	/**
	 * Checks if any of the property filter names of the provided field are among the included fields
	 * 
	 * @param field
	 *            field whose property filter names to look for
	 * @return true if there is no filter or any of the property filter names is included
	 */
	protected boolean includedFieldsContainsAnyPropertyFilterName(ClassProperties field) {
		if (includedFields == null)
			return true;

		// Matching is case-insensitive because includedFields is stored lower-cased.
		for (String fieldName : field.getPropertyFilterNames()) {
			if (includedFields.contains(StringUtils.localeSafeToLowercase(fieldName))) {
				return true;
			}
		}
		return false;
	}

	private String castObjectValue(Object value) {
		// Booleans become "1"/"0", and class types become their class name. Everything else goes
		// through XmlUtils.
		if (value instanceof ObjectClassType)
			return ((ObjectClassType) value).getClassName();
		else if (value instanceof Boolean)
			return ((Boolean) value) ? "1" : "0";
		return XmlUtils.objectToXMLType(value);
	}

	@SuppressWarnings("unused")
	private String encodeString(String value) {
		value = value.replaceAll("\\\\", "\\\\\\\\"); // encode backslashes
		value = value.replaceAll(",", "\\\\,"); // encode comma with backslash
		return value;
	}
}
