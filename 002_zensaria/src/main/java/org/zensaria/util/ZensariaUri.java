package org.zensaria.util;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.zensaria.library.entities.OnlineRepository.OnlineRepositoryType;
import org.zensaria.library.metadata.MediaFileType;

/**
 * Helper class for parsing a Zensaria URI and also for serializing an entity into a string representation.
 */
public class ZensariaUri {

	public static final String SCHEMA = "zensaria";

	private static final Pattern linkPattern = Pattern.compile(SCHEMA+"://(\\w+):(\\w+)/?\\?(.+)", Pattern.CASE_INSENSITIVE);
	private static final String PARAM_URL = "url";
	private static final String PARAM_THURL = "thUrl";
	private static final String PARAM_NAME = "name";
	private static final String REPO_TYPE_WEB = "web";
	private static final String REPO_TYPE_LIVE = "live";
	private static final String REPO_TYPE_FEED = "feed";
	private static final String FILE_TYPE_IMAGE = "image";
	private static final String FILE_TYPE_AUDIO = "audio";
	private static final String FILE_TYPE_VIDEO = "video";

	private String repositoryUrl;
	private MediaFileType fileType;
	private OnlineRepositoryType repoType;
	private String thumbnailUrl;
	private String repositoryName;

	/**
	 * Create Zensaria URI
	 * @param fileType
	 * @param repoType
	 * @param repositoryUrl
	 * @param thumbnailUrl
	 * @param name
	 */
	public ZensariaUri(MediaFileType fileType, OnlineRepositoryType repoType, String repositoryUrl, String thumbnailUrl, String name) {
		super();
		this.fileType = fileType;
		this.repoType = repoType;
		this.repositoryUrl = repositoryUrl;
		this.thumbnailUrl = thumbnailUrl;
		this.repositoryName = name;
	}

	/**
	 * Parse a Zensaria URI into a Zensaria online item
	 * Example: zensaria://video:web?url=URL_ENCODED&thUrl=URL_ENCODED&name=URL_ENCODED
	 * 
	 * @param uri
	 * @return
	 */
	public static ZensariaUri get(String uri) {
		// Null or empty input yields null, while any other input that does not match throws
		// IllegalArgumentException.
		if (ObjectValidator.isNotEmpty(uri)) {
			Matcher m = linkPattern.matcher(uri);
			if (m.find() && m.groupCount() == 3) {
				// An unknown type word throws IllegalArgumentException here, before any query
				// parameter is examined.
				MediaFileType fileType = fileType(m.group(1));
				OnlineRepositoryType repoType = repositoryType(m.group(2));
				String query = m.group(3);
				if (ObjectValidator.isEmpty(query))
					throw new IllegalArgumentException("Zensaria URI path is missing: " + uri);

				// Only url is required; thUrl and name are null in the result when they are absent
				// from the query.
				Map<String, String> queryMap = HttpUtils.splitQuery(query);
				if (!queryMap.containsKey(PARAM_URL))
					throw new IllegalArgumentException("Zensaria URI is invalid, missing url parameter: " + uri);

				return new ZensariaUri(fileType, repoType, queryMap.get(PARAM_URL), queryMap.get(PARAM_THURL), queryMap.get(PARAM_NAME));
			} else
				throw new IllegalArgumentException("Zensaria URI is invalid: " + uri);
		} else
			return null;
	}

	@Override
	public String toString() {
		return toURI();

	}

	/**
	 * Serialize object instance to URI schema format
	 * 
	 * @return
	 */
	public String toURI() {
		StringBuilder builder = new StringBuilder();
		// A null fileType or repoType makes the enum switch in the helper throw
		// NullPointerException before the URI is built.
		builder.append(SCHEMA).append("://").append(fileType(fileType)).append(":").append(repositoryType(repoType));
		builder.append("?").append(PARAM_URL).append("=").append(HttpUtils.urlEncode(repositoryUrl));
		// An empty thumbnail or name is left out of the URI, so parsing the output with get gives
		// null for that field.
		if (ObjectValidator.isNotEmpty(thumbnailUrl)) {
			builder.append("&").append(PARAM_THURL).append("=").append(HttpUtils.urlEncode(thumbnailUrl));
		}
		if (ObjectValidator.isNotEmpty(repositoryName)) {
			builder.append("&").append(PARAM_NAME).append("=").append(HttpUtils.urlEncode(repositoryName));
		}
		return builder.toString();
	}

	public String getRepositoryUrl() {
		return repositoryUrl;
	}

	public MediaFileType getFileType() {
		return fileType;
	}

	public OnlineRepositoryType getRepoType() {
		return repoType;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public String getRepositoryName() {
		return repositoryName;
	}

	/**
	 * This must stay the inverse of fileType(String) so that toURI output parses back to the same
	 * type. The two repositoryType methods follow the same rule.
	 */
	private String fileType(MediaFileType ft) {
		switch (ft) {
			case VIDEO:
				return FILE_TYPE_VIDEO;
			case AUDIO:
				return FILE_TYPE_AUDIO;
			case IMAGE:
				return FILE_TYPE_IMAGE;
			default:
				throw new IllegalArgumentException("Unexpected FileType");
		}
	}

	private static MediaFileType fileType(String ft) {
		if (ft.equalsIgnoreCase(FILE_TYPE_VIDEO)) {
			return MediaFileType.VIDEO;
		} else if (ft.equalsIgnoreCase(FILE_TYPE_AUDIO)) {
			return MediaFileType.AUDIO;
		} else if (ft.equalsIgnoreCase(FILE_TYPE_IMAGE)) {
			return MediaFileType.IMAGE;
		} else {
			throw new IllegalArgumentException("Invalid media file type: " + ft);
		}
	}

	private static OnlineRepositoryType repositoryType(String rt) {
		if (rt.equalsIgnoreCase(REPO_TYPE_FEED)) {
			return OnlineRepositoryType.FEED;
		} else if (rt.equalsIgnoreCase(REPO_TYPE_LIVE)) {
			return OnlineRepositoryType.LIVE_STREAM;
		} else if (rt.equalsIgnoreCase(REPO_TYPE_WEB)) {
			return OnlineRepositoryType.WEB_RESOURCE;
		} else {
			throw new IllegalArgumentException("Invalid online repository type: " + rt);
		}
	}

	private String repositoryType(OnlineRepositoryType rt) {
		switch (rt) {
			case FEED:
				return REPO_TYPE_FEED;
			case LIVE_STREAM:
				return REPO_TYPE_LIVE;
			case WEB_RESOURCE:
				return REPO_TYPE_WEB;
			default:
				throw new IllegalArgumentException("Unexpected OnlineRepositoryType");
		}
	}
}
