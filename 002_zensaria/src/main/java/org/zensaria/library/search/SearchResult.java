/*
 * Wraps one stored Lucene search hit as a read-only value: fromDoc is the only way to fill it,
 * because every setter is private. Searcher calls fromDoc for each hit it keeps, and callers read
 * the result through the getters. Equality and hashing depend on cdsObjectId alone, so hits with
 * the same content-directory object id count as duplicates in sets and maps even when their other
 * fields differ.
 */
package org.zensaria.library.search;

import org.apache.lucene.document.Document;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.upnp.service.contentdirectory.classes.Resource;
import org.zensaria.upnp.service.contentdirectory.command.ResourceValuesBuilder;
import org.zensaria.util.ObjectValidator;

public class SearchResult {
	private String title;
	private Long entityId;
	private String cdsObjectId;
	private String cdsParentId;
	private MediaFileType fileType;
	private ObjectType objectType;
	private Resource thumbnail;
	private String context;
	private Long onlineRepositoryId;

	/**
	 * Reads stored fields by name; the title comes from the indexed "value" field. entityId,
	 * fileType and objectType are parsed with no guard: a missing entityId throws
	 * NumberFormatException, and a missing or unknown enum name makes valueOf throw.
	 */
	public static SearchResult fromDoc(Document doc) {
		SearchResult sr = new SearchResult();
		sr.setEntityId(new Long(doc.get("entityId")));
		sr.setCdsObjectId(doc.get("cdsObjectId"));
		sr.setCdsParentId(doc.get("cdsParentId"));
		sr.setTitle(doc.get("value"));
		sr.setContext(doc.get("context"));
		sr.setFileType(MediaFileType.valueOf(doc.get("fileType")));
		sr.setObjectType(ObjectType.valueOf(doc.get("objectType")));
		// Thumbnail and online repository id are optional; when their stored field is empty, the
		// property stays null.
		String thumbnailId = doc.get("thumbnailId");
		if (ObjectValidator.isNotEmpty(thumbnailId)) {
			sr.setThumbnail(ResourceValuesBuilder.generateThumbnailResource(new Long(thumbnailId)));
		}
		String onlineRepositoryId = doc.get("onlineRepoId");
		if (ObjectValidator.isNotEmpty(onlineRepositoryId)) {
			sr.setOnlineRepositoryId(new Long(onlineRepositoryId));
		}

		return sr;
	}

	public String getTitle() {
		return this.title;
	}

	private void setTitle(String title) {
		this.title = title;
	}

	public Long getEntityId() {
		return this.entityId;
	}

	private void setEntityId(Long entityId) {
		this.entityId = entityId;
	}

	public String getCdsObjectId() {
		return this.cdsObjectId;
	}

	private void setCdsObjectId(String cdsObjectId) {
		this.cdsObjectId = cdsObjectId;
	}

	public String getCdsParentId() {
		return this.cdsParentId;
	}

	private void setCdsParentId(String cdsParentId) {
		this.cdsParentId = cdsParentId;
	}

	public MediaFileType getFileType() {
		return this.fileType;
	}

	private void setFileType(MediaFileType fileType) {
		this.fileType = fileType;
	}

	public ObjectType getObjectType() {
		return this.objectType;
	}

	private void setObjectType(ObjectType objectType) {
		this.objectType = objectType;
	}

	public Resource getThumbnail() {
		return this.thumbnail;
	}

	private void setThumbnail(Resource thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getContext() {
		return this.context;
	}

	private void setContext(String context) {
		this.context = context;
	}

	public Long getOnlineRepositoryId() {
		return this.onlineRepositoryId;
	}

	private void setOnlineRepositoryId(Long onlineRepositoryId) {
		this.onlineRepositoryId = onlineRepositoryId;
	}

	/**
	 * Built from the same single field that equals compares, which keeps the hashCode/equals
	 * contract; a null cdsObjectId hashes to 31.
	 */
	@Override
	public int hashCode() {
		int prime = 31;
		int result = 1;
		result = 31 * result + (this.cdsObjectId == null ? 0 : this.cdsObjectId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SearchResult other = (SearchResult) obj;
		if (this.cdsObjectId == null) {
			if (other.cdsObjectId != null)
				return false;
		} else if (!this.cdsObjectId.equals(other.cdsObjectId)) {
			return false;
		}
		return true;
	}
}
