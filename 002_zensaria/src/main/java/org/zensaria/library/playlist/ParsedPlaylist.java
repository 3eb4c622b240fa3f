package org.zensaria.library.playlist;

import java.util.List;

/**
 * Title and items of a playlist file. Items are absolute file paths in playlist order.
 */
public class ParsedPlaylist {

	private final String title;
	private final List<String> items;

	public ParsedPlaylist(String title, List<String> items) {
		this.title = title;
		this.items = items;
	}

	public String getTitle() {
		return title;
	}

	public List<String> getItems() {
		return items;
	}
}
