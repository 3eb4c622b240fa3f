/*
 * Holds one browse result, with the type, title and id passed up to
 * AbstractCDSObjectRepresentation. Every field here uses a wrapper type or a reference and stays
 * null until its setter is called, so readers must treat each as possibly absent. Containers fill
 * childCount, and items fill the media fields and the URL lists. The setters store the given lists
 * by reference, so later changes to the caller's list appear in this object.
 */
package org.zensaria.upnp.service.contentdirectory.rest.representation;

import java.util.List;

import org.zensaria.library.local.ContentType;

/**
 * Content Directory object returned by browse. Containers carry the child count, items the values
 * of their media type and their content URLs.
 *
 */
public class DirectoryObjectRepresentation extends AbstractCDSObjectRepresentation {

	/**
	 * Boxed so that null, meaning not a container or not counted, differs from an empty container
	 * with 0.
	 */
	private Integer childCount;
	private String description;
	private String genre;
	/**
	 * Boolean rather than boolean, so null (not set) stays distinct from false.
	 */
	private Boolean live;
	/**
	 * Date or text, as the directory object holds it.
	 */
	private Object date;
	private Integer originalTrackNumber;
	private String artist;
	private String album;
	/**
	 * In seconds.
	 */
	private Integer duration;
	private String subtitlesUrl;
	private ContentType contentType;
	private String rating;
	/**
	 * At most one entry should have preferred set, as ContentURLRepresentation requires; this
	 * class does not check it.
	 */
	private List<ContentURLRepresentation> contentUrls;
	private List<OnlineIdentifierRepresentation> onlineIdentifiers;

	/**
	 * Only the identity is fixed here; every field of this class starts as null.
	 */
	public DirectoryObjectRepresentation(DirectoryObjectType type, String title, String id) {
		super(type, title, id);
	}

	public Integer getChildCount() {
		return childCount;
	}

	public void setChildCount(Integer childCount) {
		this.childCount = childCount;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getGenre() {
		return genre;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public Boolean getLive() {
		return live;
	}

	public void setLive(Boolean live) {
		this.live = live;
	}

	public Object getDate() {
		return date;
	}

	public void setDate(Object date) {
		this.date = date;
	}

	public Integer getOriginalTrackNumber() {
		return originalTrackNumber;
	}

	public void setOriginalTrackNumber(Integer originalTrackNumber) {
		this.originalTrackNumber = originalTrackNumber;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public Integer getDuration() {
		return duration;
	}

	public void setDuration(Integer duration) {
		this.duration = duration;
	}

	public String getSubtitlesUrl() {
		return subtitlesUrl;
	}

	public void setSubtitlesUrl(String subtitlesUrl) {
		this.subtitlesUrl = subtitlesUrl;
	}

	public ContentType getContentType() {
		return contentType;
	}

	public void setContentType(ContentType contentType) {
		this.contentType = contentType;
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public List<ContentURLRepresentation> getContentUrls() {
		return contentUrls;
	}

	/**
	 * Keeps the caller's list itself, not a copy.
	 */
	public void setContentUrls(List<ContentURLRepresentation> contentUrls) {
		this.contentUrls = contentUrls;
	}

	public List<OnlineIdentifierRepresentation> getOnlineIdentifiers() {
		return onlineIdentifiers;
	}

	/**
	 * Same as contentUrls: the list reference is stored as given.
	 */
	public void setOnlineIdentifiers(List<OnlineIdentifierRepresentation> onlineIdentifiers) {
		this.onlineIdentifiers = onlineIdentifiers;
	}
}
