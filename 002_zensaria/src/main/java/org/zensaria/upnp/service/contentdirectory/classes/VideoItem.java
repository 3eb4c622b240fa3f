/*
 * Item with video metadata that DirectoryObjectBuilder builds for VIDEO_ITEM and MOVIE.
 * DirectoryObjectBuilder fills the fields by reflection. It calls the one-argument setter named
 * after each property's attribute name, and only when the value is an instance of the parameter
 * type. Renaming a setter therefore drops that value with no error.
 */
package org.zensaria.upnp.service.contentdirectory.classes;

import java.util.Map;

import org.zensaria.library.local.ContentType;
import org.zensaria.library.local.OnlineDBIdentifier;

/**
 * Video item element. Each actor, director and producer becomes its own element.
 */
public class VideoItem extends Item {

    /**
     * This is a separate field from AudioItem's genre, as VideoItem does not extend AudioItem.
     */
    protected String genre;
    protected String rating;
    /**
     * Arrays are stored as passed. The value must be a String[] to reach the setter, since
     * setValue checks the parameter type with isInstance.
     */
    protected String[] actors;
    protected String[] directors;
    protected String[] producers;
    /**
     * Read through the SUBTITLES_URL property, whose attribute name
     * "subtitlesUrlResource.generatedURL" must match this getter.
     */
    protected Resource subtitlesUrlResource;
    /**
     * Samsung resume point, e.g. "BM=120".
     */
    protected String dcmInfo;
    protected ContentType contentType;
    /**
     * Any Map passes the isInstance check, because generic types are erased, so the entries are
     * not checked.
     */
    protected Map<OnlineDBIdentifier, String> onlineIdentifiers;

    public VideoItem(String id, String title) {
        super(id, title);
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String[] getActors() {
        return actors;
    }

    public void setActors(String[] actors) {
        this.actors = actors;
    }

    public String[] getDirectors() {
        return directors;
    }

    public void setDirectors(String[] directors) {
        this.directors = directors;
    }

    public String[] getProducers() {
        return producers;
    }

    public void setProducers(String[] producers) {
        this.producers = producers;
    }

    public Resource getSubtitlesUrlResource() {
        return subtitlesUrlResource;
    }

    /**
     * The setter name must stay setSubtitlesUrlResource, matching the attribute name up to its
     * first dot.
     */
    public void setSubtitlesUrlResource(Resource subtitlesUrlResource) {
        this.subtitlesUrlResource = subtitlesUrlResource;
    }

    public String getDcmInfo() {
        return dcmInfo;
    }

    public void setDcmInfo(String dcmInfo) {
        this.dcmInfo = dcmInfo;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }

    public Map<OnlineDBIdentifier, String> getOnlineIdentifiers() {
        return onlineIdentifiers;
    }

    public void setOnlineIdentifiers(Map<OnlineDBIdentifier, String> onlineIdentifiers) {
        this.onlineIdentifiers = onlineIdentifiers;
    }
}
