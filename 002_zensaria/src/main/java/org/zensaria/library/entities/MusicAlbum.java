package org.zensaria.library.entities;

import org.zensaria.db.entities.PersistedEntity;

/**
 * A music album. The sort title stays null until set.
 */
public class MusicAlbum extends PersistedEntity {

	private String title;
	private String sortTitle;

	public MusicAlbum(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public String getSortTitle() {
		return sortTitle;
	}

	public void setSortTitle(String sortTitle) {
		this.sortTitle = sortTitle;
	}
}
