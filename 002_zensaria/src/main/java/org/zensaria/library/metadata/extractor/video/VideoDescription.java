/*
 * Carries what was recognised about a video for the search adaptors: its type, whether a search is
 * advised, candidate names, and optional season, episode and year. Each of the three constructors
 * fills a subset, and fields it does not set stay null; there are no setters.
 */
package org.zensaria.library.metadata.extractor.video;

public class VideoDescription {

    private VideoType type;
    private boolean searchRecommended;
    /**
     * Candidate titles that TheTVDBSourceAdaptor.search tries in order; null when built with the
     * two-argument constructor.
     */
    private String[] names;
    private Integer season;
    private Integer episode;
    private Integer year;

    public enum VideoType {
        FILM, EPISODE, SPECIAL
    }

    /**
     * Film form: season and episode stay null.
     */
    public VideoDescription(VideoType type, boolean searchRecommended, String[] filmNames, Integer year) {
        super();
        this.type = type;
        this.searchRecommended = searchRecommended;
        this.names = filmNames;
        this.year = year;
    }

    public VideoDescription(VideoType type, boolean searchRecommended, String[] seriesNames, Integer season, Integer episode, Integer year) {
        super();
        this.type = type;
        this.searchRecommended = searchRecommended;
        this.names = seriesNames;
        this.season = season;
        this.episode = episode;
        this.year = year;
    }

    public VideoDescription(VideoType type, boolean searchRecommended) {
        super();
        this.type = type;
        this.searchRecommended = searchRecommended;
    }

    public VideoType getType() {
        return type;
    }

    public boolean isSearchRecommended() {
        return searchRecommended;
    }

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
}
