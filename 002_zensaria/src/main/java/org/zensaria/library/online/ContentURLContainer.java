package org.zensaria.library.online;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

import org.zensaria.library.metadata.MediaFileType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Container for all necessary details of an online item that are required by the extractor plugin. After an online item has been extracted (i.e. its actual content
 * location determined), the result is stored in this container.
 */
public class ContentURLContainer {
	private static final Logger log = LoggerFactory.getLogger(ContentURLContainer.class);

	private String contentUrl;
	/**
	 * Kept as a string and parsed again on every get.
	 */
	private String thumbnailUrl;
	/**
	 * Defaults to VIDEO unless the plugin sets another type.
	 */
	private MediaFileType fileType = MediaFileType.VIDEO;
	private Date expiresOn;

	/**
	 * If this flag is true or expiresOn is set, a cache key is required, otherwise validation
	 * rejects the container.
	 */
	private boolean expiresImmediately = false;
	private String cacheKey;
	private boolean live = false;
	private String userAgent;

	public String getContentUrl() {
		return this.contentUrl;
	}

	/**
	 * A null or malformed thumbnail URL yields null. The parse error is logged at debug level and
	 * never thrown.
	 */
	public URL getThumbnailUrl() {
		try {
			return this.thumbnailUrl != null ? new URL(this.thumbnailUrl) : null;
		} catch (MalformedURLException e) {
			log.debug("Cannot parse thumbnail URL: " + e.getMessage());
		}
		return null;
	}

	public MediaFileType getFileType() {
		return this.fileType;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public void setFileType(MediaFileType fileType) {
		this.fileType = fileType;
	}

	public Date getExpiresOn() {
		return this.expiresOn;
	}

	/**
	 * Expiration date of the extracted url
	 */
	public void setExpiresOn(Date expiresIn) {
		// Despite the parameter name, this stores an absolute date, not a duration.
		this.expiresOn = expiresIn;
	}

	public boolean isExpiresImmediately() {
		return this.expiresImmediately;
	}

	/**
	 * Set whether the extracted url is valid only once, e.g. cannot be opened repeatedly as it can be blocked for subsequent requests
	 */
	public void setExpiresImmediately(boolean expiresImmediately) {
		this.expiresImmediately = expiresImmediately;
	}

	public String getCacheKey() {
		return this.cacheKey;
	}

	/**
	 * Key under which the extracted url is cached; required if the url expires.
	 */
	public void setCacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
	}

	public boolean isLive() {
		return this.live;
	}

	/**
	 * Identifies if this is a live stream
	 */
	public void setLive(boolean live) {
		this.live = live;
	}

	public String getUserAgent() {
		return this.userAgent;
	}

	/**
	 * Set the user agent for the HTTP requests streaming the media.
	 */
	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ContentURLContainer [");
		if (this.fileType != null) {
			builder.append("fileType=").append(this.fileType).append(", ");
		}
		if (this.contentUrl != null) {
			builder.append("contentUrl=").append(this.contentUrl).append(", ");
		}
		if (this.thumbnailUrl != null) {
			builder.append("thumbnailUrl=").append(this.thumbnailUrl).append(", ");
		}
		if (this.expiresOn != null) {
			builder.append("expiresOn=").append(this.expiresOn).append(", ");
		}
		builder.append("expiresImmediately=").append(this.expiresImmediately).append(", ");
		if (this.cacheKey != null) {
			builder.append("cacheKey=").append(this.cacheKey).append(", ");
		}
		builder.append("live=").append(this.live).append(", ");
		if (this.userAgent != null) {
			builder.append("userAgent=").append(this.userAgent);
		}
		builder.append("]");
		return builder.toString();
	}
}
