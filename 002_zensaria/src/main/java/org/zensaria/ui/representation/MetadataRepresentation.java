/*
 * Collects metadata extraction options: five boolean switches for art extraction and thumbnail
 * generation, a language, a descriptive extractor selector held as a string, and an original-title
 * flag. Every field is read and written through a plain accessor pair with no validation, so the
 * booleans are false and the strings null until a caller sets them.
 */
package org.zensaria.ui.representation;

public class MetadataRepresentation {
    private boolean audioLocalArtExtractorEnabled;
    private boolean videoLocalArtExtractorEnabled;
    private boolean videoOnlineArtExtractorEnabled;
    private boolean videoGenerateLocalThumbnailEnabled;
    private boolean imageGenerateLocalThumbnailEnabled;
    private String metadataLanguage;
    /**
     * Held as free text rather than a typed value, so any string is accepted here, and checking it
     * falls to whoever reads it.
     */
    private String descriptiveMetadataExtractor;
    private boolean retrieveOriginalTitle;

    public boolean isAudioLocalArtExtractorEnabled() {
        return audioLocalArtExtractorEnabled;
    }

    public void setAudioLocalArtExtractorEnabled(boolean audioLocalArtExtractorEnabled) {
        this.audioLocalArtExtractorEnabled = audioLocalArtExtractorEnabled;
    }

    public boolean isVideoLocalArtExtractorEnabled() {
        return videoLocalArtExtractorEnabled;
    }

    public void setVideoLocalArtExtractorEnabled(boolean videoLocalArtExtractorEnabled) {
        this.videoLocalArtExtractorEnabled = videoLocalArtExtractorEnabled;
    }

    public boolean isVideoOnlineArtExtractorEnabled() {
        return videoOnlineArtExtractorEnabled;
    }

    public void setVideoOnlineArtExtractorEnabled(boolean videoOnlineArtExtractorEnabled) {
        this.videoOnlineArtExtractorEnabled = videoOnlineArtExtractorEnabled;
    }

    public boolean isVideoGenerateLocalThumbnailEnabled() {
        return videoGenerateLocalThumbnailEnabled;
    }

    public void setVideoGenerateLocalThumbnailEnabled(boolean videoGenerateLocalThumbnailEnabled) {
        this.videoGenerateLocalThumbnailEnabled = videoGenerateLocalThumbnailEnabled;
    }

    public String getMetadataLanguage() {
        return metadataLanguage;
    }

    public void setMetadataLanguage(String metadataLanguage) {
        this.metadataLanguage = metadataLanguage;
    }

    public String getDescriptiveMetadataExtractor() {
        return descriptiveMetadataExtractor;
    }

    /**
     * The parameter name differs from the field, but the value is stored in
     * descriptiveMetadataExtractor unchanged.
     */
    public void setDescriptiveMetadataExtractor(String descriptionMetadataExtractor) {
        this.descriptiveMetadataExtractor = descriptionMetadataExtractor;
    }

    public boolean isRetrieveOriginalTitle() {
        return retrieveOriginalTitle;
    }

    public void setRetrieveOriginalTitle(boolean retrieveOriginalTitle) {
        this.retrieveOriginalTitle = retrieveOriginalTitle;
    }

    /**
     * These image thumbnail accessors come after the others but pair with the field declared among
     * the video switches; their position in the class has no effect on behavior.
     */
    public boolean isImageGenerateLocalThumbnailEnabled() {
        return imageGenerateLocalThumbnailEnabled;
    }

    public void setImageGenerateLocalThumbnailEnabled(boolean imageGenerateLocalThumbnailEnabled) {
        this.imageGenerateLocalThumbnailEnabled = imageGenerateLocalThumbnailEnabled;
    }

}
