/*
 * Tree node for the UI: each category keeps its id, title and visibility, and holds its children
 * in a list that callers fill through getSubCategories.
 */
package org.zensaria.ui.representation;

import java.util.ArrayList;
import java.util.List;

import org.zensaria.upnp.service.contentdirectory.definition.ContainerVisibilityType;

/**
 * UI view of a browsing category and its sub-categories. Only the visibility can be changed.
 */
public class BrowsingCategory {
    private String id;
    private String title;
    private ContainerVisibilityType visibility;
    /**
     * Starts empty and the getter hands out this same list, so children are added to it directly
     * and a leaf simply keeps it empty.
     */
    private List<BrowsingCategory> subCategories = new ArrayList<BrowsingCategory>();

    public BrowsingCategory(String id, String title, ContainerVisibilityType visibility) {
        this.id = id;
        this.title = title;
        this.visibility = visibility;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public ContainerVisibilityType getVisibility() {
        return visibility;
    }

    public void setVisibility(ContainerVisibilityType visibility) {
        this.visibility = visibility;
    }

    public List<BrowsingCategory> getSubCategories() {
        return subCategories;
    }

}
