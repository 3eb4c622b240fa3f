/*
 * Base class for the metadata of library items, holding a title, author, date and description
 * together with a dirty flag. validateMetadata only requires a non-empty title, and
 * fillInUnknownEntries is an empty hook that subclasses override and chain to.
 */
package org.zensaria.library.metadata;

import java.io.Serializable;
import java.util.Date;

import org.zensaria.util.ObjectValidator;

/**
 * Metadata common to local files and online items.
 */
public abstract class ItemMetadata implements Serializable {

	private static final long serialVersionUID = -2843513926451274373L;

	protected String title;
	protected String author;
	protected Date date;
	protected String description;
	/**
	 * Starts false, and only setDirty changes it; the other setters leave it alone.
	 */
	private boolean dirty = false;

	public void validateMetadata() throws InvalidMetadataException {
		// Subclasses call this first, so a missing title is reported before their own checks run.
		if (ObjectValidator.isEmpty(title)) {
			throw new InvalidMetadataException("Title is empty.");
		}
	}

	public void fillInUnknownEntries() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	@Override
	public String toString() {
		// The description is not part of this string.
		return String.format("title=%s, author=%s, date=%s, dirty=%s", title, author, date, dirty);
	}
}
