/*
 * Holds the path of a subtitles file used for hard subs. The identifier is the MD5 hex of the file
 * name alone, so files with the same name in different folders share it.
 */
package org.zensaria.delivery.subtitles;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FilenameUtils;

public class HardSubs {

    private String subtitlesFile;

    public HardSubs(String subtitlesFile) {
        this.subtitlesFile = subtitlesFile;
    }

    public String getIdentifier() {
        return DigestUtils.md5Hex(FilenameUtils.getName(subtitlesFile));
    }

    public String getSubtitlesFile() {
        return subtitlesFile;
    }

}
