package org.zensaria.upnp.service.contentdirectory.rest.representation;

/**
 * Structure containing browse results
 *
 */
public class BrowseContentDirectoryRepresentation extends ContentDirectoryRepresentation<DirectoryObjectRepresentation> {

}
