/*
 * Groups a transcoding and a subtitles representation into one object; both start null, and each
 * setter replaces its object outright instead of merging it.
 */
package org.zensaria.ui.representation;

public class DeliveryRepresentation {
    private TranscodingRepresentation transcoding;
    private SubtitlesRepresentation subtitles;

    public TranscodingRepresentation getTranscoding() {
        return transcoding;
    }

    public void setTranscoding(TranscodingRepresentation transcoding) {
        this.transcoding = transcoding;
    }

    public SubtitlesRepresentation getSubtitles() {
        return subtitles;
    }

    public void setSubtitles(SubtitlesRepresentation subtitles) {
        this.subtitles = subtitles;
    }

}
