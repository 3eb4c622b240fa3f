/*
 * Adapts the generic DLNA message builder for Sony devices. It declares the "av" namespace on the
 * root element. After the generic container fields, it adds each container's av:mediaClass
 * element; item output is inherited unchanged.
 */
package org.zensaria.upnp.service.contentdirectory;

import javax.xml.XMLConstants;

import org.zensaria.upnp.service.contentdirectory.classes.ClassProperties;
import org.zensaria.upnp.service.contentdirectory.classes.DirectoryObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Message builder for SONY devices. SONY devices use namespace element for the media class of a container.
 *
 */
public class SonyDLNAMessageBuilder extends GenericDLNAMessageBuilder {

    public SonyDLNAMessageBuilder(String filter) {
        super(filter);
    }

    @Override
    protected Node storeRootNode(Document document) {
        Element node = (Element) super.storeRootNode(document);
        // This declaration lets the av:mediaClass element written in storeContainerFields resolve
        // its prefix.
        node.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:av", "urn:schemas-sony-com:av");
        return node;
    }

    @Override
    protected void storeContainerFields(Node containerNode, DirectoryObject object) {
        super.storeContainerFields(containerNode, object);
        // store av:mediaClass node
        storeNode(containerNode, object, ClassProperties.MEDIA_CLASS, false);
    }

}
