/*
 * A subtitles source: its codec, its size if known beforehand, its content as SRT bytes, or a file
 * for hard subs.
 */
package org.zensaria.delivery.subtitles;

import java.io.IOException;

import org.zensaria.dlna.SubtitleCodec;

public interface SubtitlesReader {

    SubtitleCodec getSubtitleCodec();

    Long getExpectedSubtitlesSize();

    byte[] getSubtitlesAsSRT() throws IOException;

    HardSubs getSubtitlesInOriginalFormat() throws IOException;

}
