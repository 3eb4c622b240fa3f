/*
 * Extends GenericDLNAMessageBuilder to add pv-namespace subtitle attributes. The root element gets
 * the pv prefix declared, and each media resource of an item can get a subtitle URI plus an SRT
 * file type. Both overrides first call the superclass, so they decorate nodes it already built
 * rather than creating them.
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

public class PanasonicDLNAMessageBuilder extends GenericDLNAMessageBuilder {
    private static final Logger log = LoggerFactory.getLogger(PanasonicDLNAMessageBuilder.class);
    private static final String PV_NAMESPACE_URL = "http://www.pv.com/pvns/";

    public PanasonicDLNAMessageBuilder(String filter) {
        super(filter);
    }

    protected Node storeRootNode(Document doc) {
        Element node = (Element) super.storeRootNode(doc);

        // Declaring xmlns:pv on the root puts the pv:subtitleFileUri and pv:subtitleFileType
        // attributes added per item in scope; the value equals PV_NAMESPACE_URL.
        node.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:pv", "http://www.pv.com/pvns/");

        return node;
    }

    protected void storeItemFields(Node itemNode, DirectoryObject object) {
        super.storeItemFields(itemNode, object);

        // Skipped unless resources are emitted and the filter includes the subtitles URL property.
        if ((isResourceRequired()) && (includedFieldsContainsAnyPropertyFilterName(ClassProperties.SUBTITLES_URL))) {
            try {
                // i counts every resource, not only media items, so the XPath index assumes one
                // res child per resource in list order; e.g. resources [thumbnail, media] map the
                // media one to res[2].
                int i = 0;
                for (Resource resource : object.getResources()) {
                    if (resource.getResourceType() == Resource.ResourceType.MEDIA_ITEM) {
                        // XPath positions start at 1, hence i + 1.
                        Node resourceNode = XPathUtil.getNode(itemNode, "res[" + (i + 1) + "]");
                        // The file type is added only when a subtitle URL was actually stored.
                        if (storeAttribute(resourceNode, object, ClassProperties.SUBTITLES_URL, "pv:subtitleFileUri", false)) {
                            storeStaticAttribute(resourceNode, "pv:subtitleFileType", PV_NAMESPACE_URL, "SRT");
                        }
                    }
                    i++;
                }
            } catch (XPathExpressionException e) {
                // A failed lookup is only logged; the item keeps the fields the superclass stored.
                log.warn("Cannot resolve resource elements for injection of subtitles information: " + e.getMessage());
            }
        }
    }
}
