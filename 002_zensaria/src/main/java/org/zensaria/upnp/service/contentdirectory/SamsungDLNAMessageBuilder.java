/*
 * Adapts the generic DLNA message builder for Samsung clients. It declares the "sec" namespace on
 * the root element. After the generic item fields, it writes a sec:CaptionInfoEx subtitle element
 * typed "srt" and a sec:dcmInfo element. When resources are required and the item has no JPEG_SM
 * resource, it also appends an SM copy of a cover image resource.
 */
package org.zensaria.upnp.service.contentdirectory;

import javax.xml.XMLConstants;

import org.zensaria.dlna.MediaFormatProfile;
import org.zensaria.upnp.service.contentdirectory.classes.ClassProperties;
import org.zensaria.upnp.service.contentdirectory.classes.DirectoryObject;
import org.zensaria.upnp.service.contentdirectory.classes.Resource;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Message builder for Samsung TV. Samsung uses "sec" namespace element for the subtitles and it also gets a thumbnail of SM profile
 * created from the cover image if none exists.
 *
 */
public class SamsungDLNAMessageBuilder extends GenericDLNAMessageBuilder {

    public SamsungDLNAMessageBuilder(String filter) {
        super(filter);
    }

    @Override
    protected Node storeRootNode(Document document) {
        Element node = (Element) super.storeRootNode(document);
        // The declaration goes on the root so that the sec-prefixed elements and attributes
        // written later inside items resolve to this namespace.
        node.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:sec", "http://www.sec.co.kr/");
        return node;
    }

    @Override
    protected void storeItemFields(Node itemNode, DirectoryObject object) {
        // The generic fields are written first, so the Samsung-specific elements follow them
        // inside the item node.
        super.storeItemFields(itemNode, object);
        // get subtitles node and add sec: namespace prefix
        Node subtitlesNode = storeNode(itemNode, object, ClassProperties.SUBTITLES_URL, "sec:CaptionInfoEx", false);
        storeStaticAttribute(subtitlesNode, "sec:type", "http://www.sec.co.kr/", "srt");
        // sec:dcmInfo
        storeNode(itemNode, object, ClassProperties.DCM_INFO, false);
        // create a missing SM resource from the cover image
        if (isResourceRequired()) {
            // If several cover images exist, the copy is built from the last one seen. Only
            // non-cover resources are checked for a JPEG_SM version.
            boolean smResourceExists = false;
            Resource newThumbnailResource = null;
            for (Resource resource : object.getResources()) {
                if (resource.getResourceType() == Resource.ResourceType.COVER_IMAGE) {
                    newThumbnailResource = new Resource(resource.getResourceType(), resource.getResourceId(),
                            MediaFormatProfile.JPEG_SM, resource.getProtocolInfoIndex(), resource.getQuality(),
                            resource.isTranscoded());
                    // Only the first occurrence of the JPEG_TN profile text is swapped for
                    // JPEG_SM; if the protocolInfo does not contain it, the copy keeps the cover's
                    // protocolInfo unchanged.
                    newThumbnailResource.setProtocolInfo(resource.getProtocolInfo().replaceFirst(
                            MediaFormatProfile.JPEG_TN.toString(), MediaFormatProfile.JPEG_SM.toString()));
                    newThumbnailResource.setResolution(resource.getResolution());
                } else if (resource.getVersion() == MediaFormatProfile.JPEG_SM) {
                    smResourceExists = true;
                }
            }
            // The extra resource is written only when a cover image was found and no JPEG_SM
            // resource exists, so an item never gets a second SM entry from here.
            if (!smResourceExists && newThumbnailResource != null) {
                storeResource(itemNode, newThumbnailResource);
            }
        }
    }

}
