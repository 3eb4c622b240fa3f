package org.zensaria.delivery;

/**
 * Description of a resource to be delivered. Subclasses assign the protected fields directly.
 */
public abstract class ResourceInfo {
	private Long resourceId;
	/**
	 * Null when the size is not known yet, e.g. while the resource is being transcoded.
	 */
	protected Long fileSize;
	protected String mimeType;
	protected boolean transcoded;
	protected boolean live;
	/**
	 * In seconds, null when not known or not applicable.
	 */
	protected Integer duration;

	public ResourceInfo(Long resourceId) {
		this.resourceId = resourceId;
	}

	public Long getResourceId() {
		return resourceId;
	}

	public Long getFileSize() {
		return fileSize;
	}

	public String getMimeType() {
		return mimeType;
	}

	public boolean isTranscoded() {
		return transcoded;
	}

	public boolean isLive() {
		return live;
	}

	public Integer getDuration() {
		return duration;
	}

}
