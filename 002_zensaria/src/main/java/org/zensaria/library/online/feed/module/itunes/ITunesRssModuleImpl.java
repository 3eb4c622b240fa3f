/*
 * Holds the iTunes RSS values of one feed entry as a Rome module tied to the ITunesRssModule
 * interface and URI. The parser creates an instance, sets the single values and appends images to
 * the list that getImages returns, so that list has to stay mutable.
 */
package org.zensaria.library.online.feed.module.itunes;

import com.sun.syndication.feed.module.ModuleImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * iTunes RSS module of a feed entry, filled by {@link ITunesRssModuleParser}.
 */
public class ITunesRssModuleImpl extends ModuleImpl implements ITunesRssModule {
    private static final long serialVersionUID = 4721736310279341106L;
    private String name;
    private String artist;
    /**
     * Starts empty and mutable because the parser adds images through getImages. After
     * setImages(null), any such add fails.
     */
    private List<Image> images = new ArrayList<Image>();
    private Date releaseDate;
    /**
     * In milliseconds.
     */
    private Integer duration;

    public ITunesRssModuleImpl() {
        super(ITunesRssModule.class, ITunesRssModule.URI);
    }

    public Class getInterface() {
        return ITunesRssModule.class;
    }

    /**
     * Copies all values from another module of this kind; the image list is copied, not shared.
     */
    public void copyFrom(Object obj) {
        ITunesRssModule module = (ITunesRssModule) obj;
        setName(module.getName());
        setArtist(module.getArtist());
        // A null source list stays null here instead of becoming an empty list.
        setImages(module.getImages() != null ? new ArrayList<Image>(module.getImages()) : null);
        // The Date object is shared with the source module, not cloned.
        setReleaseDate(module.getReleaseDate());
        setDuration(module.getDuration());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public List<Image> getImages() {
        return images;
    }

    /**
     * Stores the given list itself, so later changes the caller makes to it show here.
     */
    public void setImages(List<Image> images) {
        this.images = images;
    }

    public Date getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(Date releaseDate) {
        this.releaseDate = releaseDate;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }
}
