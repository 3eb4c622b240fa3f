/*
 * Holds what was parsed about a video for an online search: its type, whether searching is
 * recommended, the names to try, and an optional season, episode and year. Three constructors
 * cover films, episodes and a type-only case, and any field a constructor does not set stays null.
 * No setters exist, so values are fixed after construction.
 */
package org.zensaria.library.local.metadata.extractor.video;

import java.util.Arrays;

/**
 * This class encapsulates details of a video used for search
 */
public class VideoDescription {

	public enum VideoType {
		FILM, EPISODE, SPECIAL;
	}

	private VideoType type;
	private boolean searchRecommended;
	private String[] names;
	private Integer season;
	private Integer episode;
	private Integer year;

	/**
	 * Leaves season and episode null.
	 */
	public VideoDescription(VideoType type, boolean searchRecommended, String[] filmNames, Integer year) {
		this.type = type;
		this.searchRecommended = searchRecommended;
		this.names = filmNames;
		this.year = year;
	}

	public VideoDescription(VideoType type, boolean searchRecommended, String[] seriesNames, Integer season,
			Integer episode, Integer year) {
		this.type = type;
		this.searchRecommended = searchRecommended;
		this.names = seriesNames;
		this.season = season;
		this.episode = episode;
		this.year = year;
	}

	/**
	 * Leaves names, season, episode and year null.
	 */
	public VideoDescription(VideoType type, boolean searchRecommended) {
		this.type = type;
		this.searchRecommended = searchRecommended;
	}

	public VideoType getType() {
		return type;
	}

	public boolean isSearchRecommended() {
		return searchRecommended;
	}

	/**
	 * Returns the stored array itself, not a copy; TheTVDBSourceAdaptor tries these names in array
	 * order.
	 */
	public String[] getNames() {
		return names;
	}

	public Integer getSeason() {
		return season;
	}

	public Integer getEpisode() {
		return episode;
	}

	public Integer getYear() {
		return year;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("VideoDescription [type=").append(type).append(", names=").append(Arrays.toString(names))
				.append(", year=").append(year).append(", season=").append(season).append(", episode=").append(episode)
				.append("]");
		return builder.toString();
	}

}
