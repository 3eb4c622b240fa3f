package org.zensaria.util;

import java.io.StringWriter;
import java.util.Date;
import java.util.regex.Pattern;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * XML helpers: UPnP text values, DOM serialization and clean-up of loosely written XML files.
 */
public class XmlUtils {

	/**
	 * An '&' that does not start an entity or character reference.
	 */
	private static final Pattern BARE_AMPERSAND = Pattern.compile("&(?!([a-zA-Z_][a-zA-Z0-9._-]*|#[0-9]+|#x[0-9a-fA-F]+);)");

	/**
	 * Text of a value as sent in UPnP messages: null gives "", a Boolean "1" or "0", a Date
	 * "yyyy-MM-dd"; anything else its toString().
	 */
	public static String objectToXMLType(Object value) {
		if (value == null) {
			return "";
		} else if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue() ? "1" : "0";
		} else if (value instanceof Date) {
			return DateUtils.formatISO8601YYYYMMDD((Date) value);
		}
		return value.toString();
	}

	/**
	 * Serializes the document as UTF-8 text.
	 * 
	 * @param omitXmlDeclaration
	 *            true leaves out the "&lt;?xml ...?&gt;" declaration
	 */
	public static String getStringFromDocument(Document document, boolean omitXmlDeclaration) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, omitXmlDeclaration ? "yes" : "no");
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(document), new StreamResult(writer));
			return writer.toString();
		} catch (TransformerException e) {
			throw new RuntimeException("Cannot serialize XML document: " + e.getMessage(), e);
		}
	}

	/**
	 * Makes a loosely written XML text parseable: anything before the first '&lt;' (a BOM, blank
	 * lines, other text) is dropped, and every '&amp;' that does not start an entity or character
	 * reference is escaped as "&amp;amp;". The escaping applies to the whole text, CDATA sections
	 * included.
	 */
	public static String normalizeXML(String xml) {
		int start = xml.indexOf("<");
		if (start > 0) {
			xml = xml.substring(start);
		}
		return BARE_AMPERSAND.matcher(xml).replaceAll("&amp;");
	}
}
