/*
 * Serves a library search as a Restlet resource. Restlet calls doInit before the handler, and
 * doInit fills the per-request fields from the route attributes. search then rejects an unknown
 * profile, runs the index searcher with the term, file type, start and count, and turns each
 * returned SearchResultsHolder into one category result through buildCategoryResult. The category
 * results are wrapped together with the term that was searched.
 */
package org.zensaria.upnp.service.contentdirectory.rest.resources.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.restlet.resource.ResourceException;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.library.search.SearchManager;
import org.zensaria.library.search.SearchResult;
import org.zensaria.library.search.SearchResultsHolder;
import org.zensaria.profile.ProfileManager;
import org.zensaria.restlet.HttpCodeException;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.upnp.service.contentdirectory.rest.representation.AbstractCDSObjectRepresentation;
import org.zensaria.upnp.service.contentdirectory.rest.representation.CategorySearchResultsRepresentation;
import org.zensaria.upnp.service.contentdirectory.rest.representation.SearchResultRepresentation;
import org.zensaria.upnp.service.contentdirectory.rest.representation.SearchResultsRepresentation;
import org.zensaria.upnp.service.contentdirectory.rest.resources.CDSSearchResource;
import org.zensaria.util.HttpUtils;
import org.zensaria.util.StringUtils;

/**
 * Searches the library index for a term and returns the results grouped by search category.
 */
public class CDSSearchServerResource extends AbstractRestrictedCDSServerResource implements CDSSearchResource {

    private String profileId;
    private MediaFileType fileType;
    private String term;
    /**
     * Offset of the first result, passed unchanged to the searcher along with count for paging.
     */
    private int startIndex;
    private int count;

    @Override
    public SearchResultsRepresentation search() {
        // An unknown renderer profile is rejected with 400 before searching.
        if (ProfileManager.getProfileById(profileId) == null) {
            log.warn(String.format("Profile with id %s doesn't exist", profileId));
            throw new HttpCodeException(400);
        }

        try {
            // Results come back already grouped, one holder per category, and each holder is
            // converted in the order the searcher returns them.
            List<SearchResultsHolder> resultHolders = SearchManager.getInstance().searcher().search(term, fileType, startIndex, count);
            List<CategorySearchResultsRepresentation> categoryResults = new ArrayList<CategorySearchResultsRepresentation>();
            for (SearchResultsHolder holder : resultHolders) {
                categoryResults.add(buildCategoryResult(holder));
            }
            SearchResultsRepresentation result = new SearchResultsRepresentation();
            result.setTerm(term);
            result.setCategoryResults(categoryResults);
            return result;
        } catch (IOException e) {
            log.warn(String.format("Search for term '%s' failed with exception: %s", term, e.getMessage()), e);
            // search() declares no checked exceptions, so the IOException is rethrown unchecked
            // after the term and cause are logged.
            throw new RuntimeException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doInit() throws ResourceException {
        super.doInit();
        profileId = (String) getRequestAttributes().get("profile");
        // The fileType attribute is upper-cased to match the enum constant names.
        fileType = MediaFileType.valueOf(StringUtils.localeSafeToUppercase((String) getRequestAttributes().get("fileType")));
        term = HttpUtils.urlDecode((String) getRequestAttributes().get("term"));
        // A non-numeric start or count throws NumberFormatException here, before search runs.
        startIndex = Integer.parseInt((String) getRequestAttributes().get("start"));
        count = Integer.parseInt((String) getRequestAttributes().get("count"));
    }

    private CategorySearchResultsRepresentation buildCategoryResult(SearchResultsHolder holder) {
        CategorySearchResultsRepresentation categoryResult = new CategorySearchResultsRepresentation();
        categoryResult.setCategory(holder.getCategory());
        // returnedSize counts the objects in this response, and totalMatched counts all hits in
        // the category, which lets the client page through them.
        categoryResult.setReturnedSize(holder.getReturnedSize());
        categoryResult.setTotalMatched(holder.getTotalMatched());

        List<SearchResultRepresentation> objects = new ArrayList<SearchResultRepresentation>();
        for (SearchResult searchResult : holder.getItems()) {
            // Only ObjectType.CONTAINERS maps to CONTAINER; every other object type is reported as
            // ITEM.
            AbstractCDSObjectRepresentation.DirectoryObjectType type = searchResult.getObjectType() == ObjectType.CONTAINERS ? AbstractCDSObjectRepresentation.DirectoryObjectType.CONTAINER
                    : AbstractCDSObjectRepresentation.DirectoryObjectType.ITEM;
            SearchResultRepresentation objRep = new SearchResultRepresentation(type, searchResult.getTitle(), searchResult.getCdsObjectId());
            objRep.setParentId(searchResult.getCdsParentId());
            objRep.setFileType(searchResult.getFileType());
            // The thumbnail is turned into a URL for the requesting profile, the same profile that
            // search checked.
            objRep.setThumbnailUrl(getResourceUrl(searchResult.getThumbnail(), profileId));
            objRep.setContext(searchResult.getContext());
            objects.add(objRep);
        }
        categoryResult.setObjects(objects);
        return categoryResult;
    }
}
