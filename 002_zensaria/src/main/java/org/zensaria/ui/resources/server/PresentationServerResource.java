/*
 * Builds the browsing-menu settings for the UI and writes edited ones back. load walks the tree of
 * editable static containers under container "0" and adds the language, parent-title, series
 * filter and dynamic-category file count from Configuration. save compares each incoming value
 * with the stored one and writes only those that differ. If categories or any changed value were
 * written, it increments the update ID of getCDS() once. Category visibilities are stored as a map
 * that holds only entries that are not DISPLAYED.
 */
package org.zensaria.ui.resources.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.zensaria.config.Configuration;
import org.zensaria.i18n.Language;
import org.zensaria.restlet.AbstractServerResource;
import org.zensaria.restlet.ResultRepresentation;
import org.zensaria.ui.representation.BrowsingCategory;
import org.zensaria.ui.representation.PresentationRepresentation;
import org.zensaria.ui.resources.PresentationResource;
import org.zensaria.upnp.service.contentdirectory.definition.ContainerNode;
import org.zensaria.upnp.service.contentdirectory.definition.ContainerVisibilityType;
import org.zensaria.upnp.service.contentdirectory.definition.Definition;
import org.zensaria.upnp.service.contentdirectory.definition.DefinitionNode;
import org.zensaria.upnp.service.contentdirectory.definition.StaticContainerNode;
import org.zensaria.upnp.service.contentdirectory.definition.i18n.BrowsingCategoriesMessages;

public class PresentationServerResource extends AbstractServerResource implements PresentationResource {

	@Override
	public PresentationRepresentation load() {
		PresentationRepresentation rep = new PresentationRepresentation();
		// Categories go in first, read fresh from the live Definition on every call, so a hidden
		// container still appears with its stored visibility.
		initCategories(rep);
		rep.setLanguage(Configuration.getBrowseMenuPreferredLanguage());
		rep.setShowParentCategoryTitle(Configuration.isBrowseMenuShowNameOfParentCategory());
		rep.setNumberOfFilesForDynamicCategories(Configuration.getNumberOfFilesForDynamicCategories());
		rep.setFilterOutSeries(Configuration.isBrowseFilterOutSeries());
		return rep;
	}

	@Override
	public ResultRepresentation save(PresentationRepresentation rep) {
		// This is true whenever the request carries a category list, even an unchanged one, so
		// such a save always increments the update ID.
		boolean cdsUpdateNeeded = updateCategories(rep);
		if (!Configuration.getBrowseMenuPreferredLanguage().equals(rep.getLanguage())) {
			Configuration.setBrowseMenuPreferredLanguage(rep.getLanguage());
			// The message bundle is reloaded at once for the new language's locale, so category
			// titles change without a restart.
			BrowsingCategoriesMessages.loadLocale(Language.getLocale(Configuration.getBrowseMenuPreferredLanguage()));
			cdsUpdateNeeded = true;
		}
		if (Configuration.isBrowseMenuShowNameOfParentCategory() != rep.isShowParentCategoryTitle()) {
			Configuration.setBrowseMenuShowNameOfParentCategory(rep.isShowParentCategoryTitle());
			cdsUpdateNeeded = true;
		}
		if (Configuration.isBrowseFilterOutSeries() != rep.isFilterOutSeries()) {
			Configuration.setBrowseFilterOutSeries(rep.isFilterOutSeries());
			cdsUpdateNeeded = true;
		}
		// A null count leaves the stored value untouched, while the boolean and language fields
		// are always compared and applied.
		if (rep.getNumberOfFilesForDynamicCategories() != null && Configuration.getNumberOfFilesForDynamicCategories() != rep.getNumberOfFilesForDynamicCategories()) {
			Configuration.setNumberOfFilesForDynamicCategories(rep.getNumberOfFilesForDynamicCategories());
			cdsUpdateNeeded = true;
		}

		if (cdsUpdateNeeded) {
			// Runs at most once per save, however many settings changed.
			getCDS().incrementUpdateID();
		}

		return responseOk();
	}

	private void initCategories(PresentationRepresentation rep) {
		// Walks from container "0", the root of the content directory tree.
		List<BrowsingCategory> categories = findEditableContainers(Definition.instance().getContainer("0"));
		rep.getCategories().addAll(categories);
	}

	/**
	 * Depth-first recursion that keeps only editable StaticContainerNode children and descends
	 * only into those. For example, if the root has editable A with editable child B, and
	 * non-editable C with editable child D, the result is [A[B]]. D is dropped because C's subtree
	 * is never visited.
	 */
	private List<BrowsingCategory> findEditableContainers(ContainerNode parent) {
		Definition def = Definition.instance();
		List<BrowsingCategory> categories = new ArrayList<BrowsingCategory>();
		for (DefinitionNode node : parent.getChildNodes()) {
			if (node instanceof StaticContainerNode) {
				StaticContainerNode container = (StaticContainerNode) node;
				if (container.isEditable()) {
					// Visibility is looked up by container id with false as the second argument,
					// so the UI sees the setting stored for that id.
					BrowsingCategory category = new BrowsingCategory(container.getId(), container.getTitle(), def.getContainerVisibility(container.getId(), false));
					categories.add(category);
					category.getSubCategories().addAll(findEditableContainers(container));
				}
			}
		}
		return categories;
	}

	/**
	 * Rebuilds the whole option map from the submitted tree and replaces the stored one, so any id
	 * not resubmitted falls back to default. The LinkedHashMap keeps the depth-first order of the
	 * tree.
	 */
	private boolean updateCategories(PresentationRepresentation rep) {
		if (rep.getCategories() != null) {
			log.debug("Updating browsing categories' configuration");
			Map<String, String> config = new LinkedHashMap<String, String>();
			for (BrowsingCategory category : rep.getCategories()) {
				addCategoryToConfig(category, config);
			}
			Configuration.setBrowseMenuItemOptions(config);
			return true;
		}
		return false;
	}

	private void addCategoryToConfig(BrowsingCategory category, Map<String, String> config) {
		// only non-default visibilities are stored
		if (category.getVisibility() != ContainerVisibilityType.DISPLAYED) {
			// The key is the category id and the value is the visibility's toString. For example,
			// id "12" set to CONTENT_DISPLAYED with a DISPLAYED child "13" yields
			// {"12"="CONTENT_DISPLAYED"}.
			config.put(category.getId(), category.getVisibility().toString());
		}

		// Recursion continues under every category, including a DISABLED one, so children keep
		// their own settings.
		if (category.getSubCategories() != null) {
			for (BrowsingCategory subCategory : category.getSubCategories()) {
				addCategoryToConfig(subCategory, config);
			}
		}

	}
}
