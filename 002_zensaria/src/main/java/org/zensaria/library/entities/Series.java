package org.zensaria.library.entities;

import org.zensaria.db.entities.PersistedEntity;

/**
 * A TV series. The sort title may be null; SeriesDAOImpl derives it from the title on every write.
 */
public class Series extends PersistedEntity implements CoverImageEntity {

	private String title;
	private String sortTitle;
	private Long thumbnailId;

	public Series(String title, String sortTitle, Long thumbnailId) {
		this.title = title;
		this.sortTitle = sortTitle;
		this.thumbnailId = thumbnailId;
	}

	public String getTitle() {
		return title;
	}

	public String getSortTitle() {
		return sortTitle;
	}

	@Override
	public Long getThumbnailId() {
		return thumbnailId;
	}

	public void setThumbnailId(Long thumbnailId) {
		this.thumbnailId = thumbnailId;
	}
}
