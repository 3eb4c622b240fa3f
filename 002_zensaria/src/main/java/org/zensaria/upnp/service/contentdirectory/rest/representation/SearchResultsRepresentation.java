/*
 * Top-level search response: the search term, which XStream serializes as an attribute, and a list
 * with one entry per category. Both fields start null until their setters are called.
 */
package org.zensaria.upnp.service.contentdirectory.rest.representation;

import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.util.List;

/**
 * Encapsulates search results
 *
 */
public class SearchResultsRepresentation {

    @XStreamAsAttribute
    private String term;

    private List<CategorySearchResultsRepresentation> categoryResults;

    public List<CategorySearchResultsRepresentation> getCategoryResults() {
        return categoryResults;
    }

    public void setCategoryResults(List<CategorySearchResultsRepresentation> categoryResults) {
        this.categoryResults = categoryResults;
    }

    public String getTerm() {
        return term;
    }

    public void setTerm(String term) {
        this.term = term;
    }
}
