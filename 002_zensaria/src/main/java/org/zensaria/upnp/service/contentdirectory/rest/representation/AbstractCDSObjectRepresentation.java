package org.zensaria.upnp.service.contentdirectory.rest.representation;

import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import org.zensaria.library.metadata.MediaFileType;

/**
 * Values shared by every Content Directory object returned by browse and search
 *
 */
public abstract class AbstractCDSObjectRepresentation {

	public enum DirectoryObjectType {
		CONTAINER, ITEM
	}

	@XStreamAsAttribute
	private DirectoryObjectType type;

	@XStreamAsAttribute
	private String id;

	@XStreamAsAttribute
	private String parentId;

	private String title;

	/**
	 * Stays null for objects without a thumbnail.
	 */
	private String thumbnailUrl;

	/**
	 * Set only for items that have a suitable resource, and for search results.
	 */
	private MediaFileType fileType;

	public AbstractCDSObjectRepresentation(DirectoryObjectType type, String title, String id) {
		this.type = type;
		this.title = title;
		this.id = id;
	}

	public DirectoryObjectType getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getId() {
		return id;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public MediaFileType getFileType() {
		return fileType;
	}

	public void setFileType(MediaFileType fileType) {
		this.fileType = fileType;
	}
}
