/*
 * Reads one subtitle track embedded in a video by passing the video and the track to
 * FFMPEGWrapper. The track comes back either as SRT bytes in memory or as a file extracted into
 * the transcoding folder and wrapped as HardSubs. The size is not known until extraction, so it is
 * reported as null.
 */
package org.zensaria.delivery.subtitles;

import java.io.File;
import java.io.IOException;

import org.zensaria.delivery.resource.transcode.AbstractTranscodingDeliveryEngine;
import org.zensaria.dlna.SubtitleCodec;
import org.zensaria.external.FFMPEGWrapper;
import org.zensaria.library.entities.Video;
import org.zensaria.library.local.EmbeddedSubtitles;
import org.zensaria.util.FileUtils;

public class EmbeddedSubtitlesReader implements SubtitlesReader {

    private EmbeddedSubtitles embeddedSubtitles;
    private Video video;

    public EmbeddedSubtitlesReader(Video video, EmbeddedSubtitles embeddedSubtitles) {
        this.embeddedSubtitles = embeddedSubtitles;
        this.video = video;
    }

    @Override
    public Long getExpectedSubtitlesSize() {
        // Null means the size is unknown, since the track exists only inside the video until it is
        // extracted.
        return null;
    }

    @Override
    public SubtitleCodec getSubtitleCodec() {
        return embeddedSubtitles.getCodec();
    }

    @Override
    public byte[] getSubtitlesAsSRT() throws IOException {
        return FFMPEGWrapper.extractSubtitleFileAsSRT(video, embeddedSubtitles);
    }

    @Override
    public HardSubs getSubtitlesInOriginalFormat() throws IOException {
        return new HardSubs(FileUtils.getProperFilePath(FFMPEGWrapper.extractSubtitleFile(video, embeddedSubtitles,
                createTargetSubtitlesFilename())));
    }

    /**
     * The name joins the video id and the stream id with no extension, so video 42 and stream 3
     * give subtitles_42_3; each call for the same track yields the same path in the transcoding
     * folder.
     */
    private String createTargetSubtitlesFilename() {
        return FileUtils.getProperFilePath(new File(AbstractTranscodingDeliveryEngine.getTranscodingFolder(), String
                .format("subtitles_%s_%s", video.getId(), embeddedSubtitles.getStreamId())));
    }

}
