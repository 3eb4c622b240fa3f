/*
 * Extends the generic DIDL-Lite builder with a pv namespace declared on the root and subtitle
 * attributes on item resources. After the parent has written an item's res elements,
 * storeItemFields walks the object's resources again and matches each one to the res element at
 * the same position.
 */
package org.zensaria.upnp.service.contentdirectory;

import javax.xml.xpath.XPathExpressionException;

import org.zensaria.upnp.service.contentdirectory.classes.ClassProperties;
import org.zensaria.upnp.service.contentdirectory.classes.DirectoryObject;
import org.zensaria.upnp.service.contentdirectory.classes.Resource;
import org.zensaria.util.XPathUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PacketVideoDLNAMessageBuilder extends GenericDLNAMessageBuilder {
	
    private static final Logger log = LoggerFactory.getLogger(PacketVideoDLNAMessageBuilder.class);
    private static final String PV_NAMESPACE_URL = "http://www.pv.com/pvns/";

    public PacketVideoDLNAMessageBuilder(String filter) {
        super(filter);
    }

    @Override
    protected Node storeRootNode(Document document) {
        Element node = (Element) super.storeRootNode(document);
        node.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:pv", PV_NAMESPACE_URL);
        return node;
    }

    @Override
    protected void storeItemFields(Node itemNode, DirectoryObject object) {
        super.storeItemFields(itemNode, object);

        // Runs only when the filter asks for resource data and for the subtitle field; with no
        // filter, both checks pass.
        if (isResourceRequired() && includedFieldsContainsAnyPropertyFilterName(ClassProperties.SUBTITLES_URL)) {
            try {
                // append additional resources information directly to itemNode
                int i = 0;
                for (Resource resource : object.getResources()) {
                    if (resource.getResourceType() == Resource.ResourceType.MEDIA_ITEM) {
                        // XPath positions start at 1, so resource index i maps to res[i+1]. i
                        // advances for every resource, including non-media ones, to stay in step
                        // with the res elements the parent stored in the same order.
                        Node resourceNode = XPathUtil.getNode(itemNode, "res[" + (i + 1) + "]");
                        // The subtitle URL is read from the item object, not from the resource, so
                        // every media resource of one item gets the same URI.
                        boolean subtitleAdded = storeAttribute(resourceNode, object, ClassProperties.SUBTITLES_URL, "pv:subtitleFileUri", false);
                        if (subtitleAdded) {
                            // The file type is written only when a subtitle URI was actually
                            // stored.
                            storeStaticAttribute(resourceNode, "pv:subtitleFileType", PV_NAMESPACE_URL, "SRT");
                        }
                    }
                    i++;
                }
            } catch (XPathExpressionException e) {
                log.warn("Cannot resolve resource elements for injection of subtitles information: " + e.getMessage());
            }
        }
    }

}
