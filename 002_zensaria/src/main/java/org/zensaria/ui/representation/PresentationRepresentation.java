/*
 * Bundles presentation settings: a list of browsing categories, a language, a parent-title flag, a
 * count used for dynamic categories and a series filter flag. The category list starts empty
 * rather than null, but setCategories can replace it with any list, null included.
 */
package org.zensaria.ui.representation;

import java.util.ArrayList;
import java.util.List;

public class PresentationRepresentation {
    private List<BrowsingCategory> categories = new ArrayList<BrowsingCategory>();
    private String language;
    private boolean showParentCategoryTitle;
    /**
     * A boxed Integer, so it is null until set and must be checked before unboxing; no range is
     * enforced.
     */
    private Integer numberOfFilesForDynamicCategories;
    private boolean filterOutSeries;

    public List<BrowsingCategory> getCategories() {
        return categories;
    }

    public void setCategories(List<BrowsingCategory> categories) {
        this.categories = categories;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public boolean isShowParentCategoryTitle() {
        return showParentCategoryTitle;
    }

    public void setShowParentCategoryTitle(boolean showParentCategoryTitle) {
        this.showParentCategoryTitle = showParentCategoryTitle;
    }

    public Integer getNumberOfFilesForDynamicCategories() {
        return numberOfFilesForDynamicCategories;
    }

    public void setNumberOfFilesForDynamicCategories(Integer numberOfFilesForDynamicCategories) {
        this.numberOfFilesForDynamicCategories = numberOfFilesForDynamicCategories;
    }

    public boolean isFilterOutSeries() {
        return filterOutSeries;
    }

    public void setFilterOutSeries(boolean filterOutSeries) {
        this.filterOutSeries = filterOutSeries;
    }

}
