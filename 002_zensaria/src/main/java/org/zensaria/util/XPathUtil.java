package org.zensaria.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Helper class used to perform XPath queries on various types of XML documents.
 */
public class XPathUtil {

	/**
	 * XPathFactory is not guaranteed thread-safe, so every use of this shared factory runs under
	 * the class lock held by the synchronized methods.
	 */
	private static XPathFactory factory = XPathFactory.newInstance();

	/**
	 * Get document's root node.
	 * 
	 * @param xmlDocument
	 * @return
	 */
	public static synchronized Node getRootNode(InputStream xmlDocument) throws XPathExpressionException {
		// "/" selects the DOM Document node, not the document element.
		return getNode(xmlDocument, "/");
	}

	/**
	 * Get document's root node.
	 * 
	 * @param xmlDocument
	 * @return
	 */
	public static synchronized Node getRootNode(String xmlDocument) throws XPathExpressionException {
		return getNode(xmlDocument, "/");
	}

	/**
	 * Evaluate XPath query using an InputStream containing the XMl document
	 * 
	 * @param xmlDocument
	 * @param path
	 * @return
	 * @throws javax.xml.xpath.XPathExpressionException
	 */
	public static synchronized NodeList getNodeSet(InputStream xmlDocument, String path) throws XPathExpressionException {
		NodeList result = null;

		// Rewinds a stream that was marked before earlier reads so it can be parsed again. If
		// reset fails, parsing continues from the current position.
		if (xmlDocument.markSupported()) {
			try {
				xmlDocument.reset();
			} catch (IOException e) {
			}
		}
		InputSource source = new InputSource(xmlDocument);
		source.setSystemId(UUID.randomUUID().toString());

		XPath xpath = factory.newXPath();
		// Returns an empty NodeList, not null, when nothing matches.
		result = (NodeList) xpath.evaluate(path, parseDocument(source), XPathConstants.NODESET);
		return result;
	}

	/**
	 * Evaluate XPath expression on given context node
	 *
	 * @param context
	 * @param path
	 * @return
	 * @throws javax.xml.xpath.XPathExpressionException
	 */
	public static synchronized NodeList getNodeSet(Node context, String path) throws XPathExpressionException {
		return getNodeSet(context, path, null);
	}

	/**
	 * Evaluate XPath expression on given context node
	 * 
	 * @param context
	 * @param path
	 * @param namespaceContext
	 * @return
	 * @throws javax.xml.xpath.XPathExpressionException
	 */
	public static synchronized NodeList getNodeSet(Node context, String path, NamespaceContext namespaceContext) throws XPathExpressionException {
		NodeList result = null;

		XPath xpath = factory.newXPath();
		if (namespaceContext != null)
			xpath.setNamespaceContext(namespaceContext);
		result = (NodeList) xpath.evaluate(path, context, XPathConstants.NODESET);
		return result;
	}

	/**
	 * Evaluate XPath expression providing the XML document as an InputStream
	 *
	 * @param xmlDocument
	 * @param path
	 * @return
	 * @throws javax.xml.xpath.XPathExpressionException
	 */
	public static synchronized Node getNode(InputStream xmlDocument, String path) throws XPathExpressionException {
		Node result = null;

		if (xmlDocument.markSupported()) {
			try {
				xmlDocument.reset();
			} catch (IOException e) {
			}
		}
		InputSource source = new InputSource(xmlDocument);
		result = evaluateXPath(source, path);
		return result;
	}

	/**
	 * Evaluate XPath expression providing the XML document as a String
	 *
	 * @param xmlDocument
	 * @param path
	 * @return
	 * @throws javax.xml.xpath.XPathExpressionException
	 */
	public static synchronized Node getNode(String xmlDocument, String path) throws XPathExpressionException {
		Node result = null;

		InputSource source = new InputSource(new StringReader(xmlDocument));
		result = evaluateXPath(source, path);
		return result;
	}

	/**
	 * Evaluate XPath expression on given context node
	 *
	 * @param context
	 * @param path
	 * @return
	 * @throws javax.xml.xpath.XPathExpressionException
	 */
	public static synchronized Node getNode(Node context, String path) throws XPathExpressionException {
		return getNode(context, path, null);
	}

	/**
	 * Evaluate XPath expression on given context node
	 * 
	 * @param context
	 * @param path
	 * @param namespaceContext
	 * @return
	 * @throws javax.xml.xpath.XPathExpressionException
	 */
	public static synchronized Node getNode(Node context, String path, NamespaceContext namespaceContext) throws XPathExpressionException {
		Node result = null;

		XPath xpath = factory.newXPath();
		if (namespaceContext != null)
			xpath.setNamespaceContext(namespaceContext);
		// Returns the first match in document order, or null when nothing matches.
		result = (Node) xpath.evaluate(path, context, XPathConstants.NODE);
		return result;
	}

	/**
	 * Get text content of the node that matches the XPath expression
	 *
	 * @param context
	 * @param path
	 * @return
	 * @throws XPathExpressionException
	 */
	public static String getNodeValue(Node context, String path) throws XPathExpressionException {
		return getNodeValue(context, path, null);
	}

	/**
	 * Get text content of the node that matches the XPath expression
	 *
	 * @param context
	 * @param path
	 * @param namespaceContext
	 * @return
	 * @throws XPathExpressionException
	 */
	public static String getNodeValue(Node context, String path, NamespaceContext namespaceContext) throws XPathExpressionException {
		// Null when no node matches; an empty string when a node matches but has no text.
		Node node = getNode(context, path, namespaceContext);
		if (node != null) {
			return node.getTextContent();
		} else
			return null;
	}

	/**
	 * Convert Java NodeList instance to List<Node>
	 *
	 * @param nodeList
	 * @return
	 */
	public static List<Node> getListOfNodes(NodeList nodeList) {
		List<Node> result = new ArrayList<Node>();
		// A null list gives an empty result.
		if (nodeList != null && nodeList.getLength() > 0) {
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				result.add(node);
			}
		}
		return result;
	}

	public static String getParseExceptionMessage(XPathExpressionException e) {
		// A wrapped parse error may carry its text only on the cause. The result can still be null
		// if the cause has no message.
		return e.getMessage() != null ? e.getMessage() : (e.getCause() != null ? e.getCause().getMessage() : "Undefined");
	}

	private static synchronized Node evaluateXPath(InputSource sourceXML, String path) throws XPathExpressionException {
		sourceXML.setSystemId(UUID.randomUUID().toString());
		XPath xpath = factory.newXPath();
		return (Node) xpath.evaluate(path, parseDocument(sourceXML), XPathConstants.NODE);
	}

	/**
	 * Parse the XML source without resolving external entities.
	 */
	private static Document parseDocument(InputSource source) throws XPathExpressionException {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// The parser is namespace-aware, so unprefixed path steps match only elements without
			// a namespace. Namespaced documents need a NamespaceContext with prefixed paths.
			dbf.setNamespaceAware(true);
			// External general and parameter entities are not loaded during parsing.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setXIncludeAware(false);
			return dbf.newDocumentBuilder().parse(source);
		} catch (ParserConfigurationException | SAXException | IOException e) {
			// Parser setup, syntax and I/O failures all surface as XPathExpressionException, so
			// callers handle a single exception type.
			throw new XPathExpressionException(e);
		}
	}
}
