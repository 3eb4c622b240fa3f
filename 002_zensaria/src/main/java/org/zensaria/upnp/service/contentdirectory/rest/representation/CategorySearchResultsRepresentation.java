/*
 * Holds the search hits for one category. It uses the inherited object list and counts, plus a
 * category value that XStream writes as an attribute.
 */
package org.zensaria.upnp.service.contentdirectory.rest.representation;

import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import org.zensaria.library.search.SearchIndexer;

/**
 * Encapsulates search results for certain category
 *
 */
public class CategorySearchResultsRepresentation extends ContentDirectoryRepresentation<SearchResultRepresentation> {

    @XStreamAsAttribute
    private SearchIndexer.SearchCategory category;

    public SearchIndexer.SearchCategory getCategory() {
        return category;
    }

    public void setCategory(SearchIndexer.SearchCategory category) {
        this.category = category;
    }
}
