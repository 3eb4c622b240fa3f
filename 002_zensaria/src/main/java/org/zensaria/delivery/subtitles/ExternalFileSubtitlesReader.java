package org.zensaria.delivery.subtitles;

import java.io.File;
import java.io.IOException;

import org.zensaria.dlna.SubtitleCodec;
import org.zensaria.external.FFMPEGWrapper;
import org.zensaria.util.FileUtils;

/**
 * Reads subtitles from a separate file that sits beside the video.
 */
public class ExternalFileSubtitlesReader implements SubtitlesReader {

    private File subtitlesFile;

    public ExternalFileSubtitlesReader(File subtitlesFile) {
        this.subtitlesFile = subtitlesFile;
    }

    @Override
    public Long getExpectedSubtitlesSize() {
        // Size of the file on disk for SRT files, which are sent as they are; Java's File.length
        // gives 0 for a missing file. Other formats are converted, so their size is not known.
        return getSubtitleCodec() == SubtitleCodec.SRT ? Long.valueOf(subtitlesFile.length()) : null;
    }

    @Override
    public SubtitleCodec getSubtitleCodec() {
        return SubtitleCodec.getByFileName(subtitlesFile.getName());
    }

    @Override
    public byte[] getSubtitlesAsSRT() throws IOException {
        // SRT files are returned byte for byte; any other format is converted to SRT by FFmpeg.
        if (getSubtitleCodec() == SubtitleCodec.SRT) {
            return FileUtils.readFileBytes(subtitlesFile);
        } else {
            return FFMPEGWrapper.transcodeSubtitleFileToSRT(subtitlesFile);
        }
    }

    @Override
    public HardSubs getSubtitlesInOriginalFormat() throws IOException {
        // Points at the existing file itself rather than a copy.
        return new HardSubs(FileUtils.getProperFilePath(subtitlesFile));
    }

}
