/*
 * Describes a subtitles resource by setting the inherited size, MIME type and transcoded flag;
 * fileSize may be null when unknown.
 */
package org.zensaria.delivery.subtitles;

import org.zensaria.delivery.ResourceInfo;

public class SubtitlesInfo extends ResourceInfo {

    public SubtitlesInfo(Long resourceId, Long fileSize, boolean transcoded, String mimeType) {
        super(resourceId);
        this.fileSize = fileSize;
        this.mimeType = mimeType;
        this.transcoded = transcoded;
    }

}
