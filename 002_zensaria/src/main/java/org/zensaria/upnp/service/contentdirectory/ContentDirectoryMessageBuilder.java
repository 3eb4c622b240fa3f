package org.zensaria.upnp.service.contentdirectory;

import java.util.List;

import org.zensaria.upnp.service.contentdirectory.classes.DirectoryObject;
import org.w3c.dom.Document;

/**
 * Each profile can have its own ContentDirectoryMessageBuilder instance that translates internal entities into XML response for
 * the Browse and Search requests.
 */
public interface ContentDirectoryMessageBuilder {

    /**
     * ContentDirectory creates implementations by reflection through a public constructor taking
     * the filter String.
     */
    Document buildXML(List<DirectoryObject> items);
}
