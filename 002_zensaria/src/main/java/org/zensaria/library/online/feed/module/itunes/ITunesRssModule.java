package org.zensaria.library.online.feed.module.itunes;

import com.sun.syndication.feed.module.Module;

import java.util.Date;
import java.util.List;

/**
 * Represents iTunes Podcast module.
 */
public interface ITunesRssModule extends Module {
    // iTunes Podcast namespace URI
    public final static String URI = "http://itunes.apple.com/rss";

    /**
     * Returns the name of the container
     *
     * @return The name of the container
     */
    public String getName();

    /**
     * Sets the name of the container
     *
     * @param name The container name
     */
    public void setName(String name);

    /**
     * Returns the name of the container artist/author
     *
     * @return The name of the container artist/author
     */
    public String getArtist();

    /**
     * Sets the name of the container artist/author
     *
     * @param name The container artist/author
     */
    public void setArtist(String name);

    /**
     * Returns the image for the container
     *
     * @return The image for the container
     */
    public List<Image> getImages();

    /**
     * Sets the image for the container
     *
     * @param image The container image
     */
    public void setImages(List<Image> image);

    /**
     * Returns the container release date
     *
     * @return The container release date
     */
    public Date getReleaseDate();

    /**
     * Sets the container release date
     *
     * @param date The container release date
     */
    public void setReleaseDate(Date date);

    /**
     * Returns the container duration
     *
     * @return The container duration
     */
    public Integer getDuration();

    /**
     * Sets the container duration
     *
     * @param duration The container duration
     */
    public void setDuration(Integer duration);


}
