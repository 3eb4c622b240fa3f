package org.zensaria.library.online;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Item of a web resource as listed by a plugin. The plugin later gets it back to extract the
 * content URL.
 */
public class WebResourceItem {
	private String title;
	private Date releaseDate;
	/**
	 * Items with the same key are reused by the parser instead of being extracted again.
	 */
	private String cacheKey;
	/**
	 * Free values the plugin keeps for its own URL extraction. Starts empty.
	 */
	private Map<String, String> additionalInfo = new HashMap<String, String>();

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Date getReleaseDate() {
		return this.releaseDate;
	}

	public void setReleaseDate(Date releaseDate) {
		this.releaseDate = releaseDate;
	}

	public String getCacheKey() {
		return this.cacheKey;
	}

	public void setCacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
	}

	public Map<String, String> getAdditionalInfo() {
		return this.additionalInfo;
	}

	public void setAdditionalInfo(Map<String, String> additionalInfo) {
		this.additionalInfo = additionalInfo;
	}
}
