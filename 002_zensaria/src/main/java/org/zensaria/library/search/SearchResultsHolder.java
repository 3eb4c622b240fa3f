/*
 * Holds one category's page of search hits. items is only the requested slice, while totalMatched
 * counts every document the query matched. For example, a page of 10 out of 250 hits has
 * getReturnedSize 10 and totalMatched 250.
 */
package org.zensaria.library.search;

import java.util.ArrayList;
import java.util.List;

public class SearchResultsHolder {
	private SearchIndexer.SearchCategory category;
	/**
	 * Starts empty, so getReturnedSize is 0 until setItems replaces the list.
	 */
	private List<SearchResult> items = new ArrayList<SearchResult>();
	private int totalMatched = 0;

	public List<SearchResult> getItems() {
		return this.items;
	}

	public void setItems(List<SearchResult> items) {
		this.items = items;
	}

	public int getTotalMatched() {
		return this.totalMatched;
	}

	public void setTotalMatched(int totalMatched) {
		this.totalMatched = totalMatched;
	}

	public int getReturnedSize() {
		return this.items.size();
	}

	public SearchIndexer.SearchCategory getCategory() {
		return this.category;
	}

	public void setCategory(SearchIndexer.SearchCategory category) {
		this.category = category;
	}
}
