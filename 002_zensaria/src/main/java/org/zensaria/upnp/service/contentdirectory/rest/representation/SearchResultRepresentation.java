/*
 * A single search hit: the type, title and id go to the superclass constructor, while the context
 * string is set separately and stays null until then.
 */
package org.zensaria.upnp.service.contentdirectory.rest.representation;

/**
 * Encapsulates as single search result item
 *
 */
public class SearchResultRepresentation extends AbstractCDSObjectRepresentation {

    private String context;

    public SearchResultRepresentation(DirectoryObjectType type, String title, String id) {
        super(type, title, id);
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }
}
