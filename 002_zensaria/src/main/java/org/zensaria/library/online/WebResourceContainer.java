package org.zensaria.library.online;

import java.util.ArrayList;
import java.util.List;

/**
 * Web resource as listed by a plugin: its title, thumbnail and items.
 */
public class WebResourceContainer {
	private String title;
	/**
	 * Kept as a string; the parser skips a malformed one.
	 */
	private String thumbnailUrl;
	private List<WebResourceItem> items = new ArrayList<WebResourceItem>();

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumbnailUrl() {
		return this.thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public List<WebResourceItem> getItems() {
		return this.items;
	}

	public void setItems(List<WebResourceItem> items) {
		this.items = items;
	}
}
