/*
 * Holds one renderer profile's subtitle settings. A non-null soft-subs MIME type turns soft
 * subtitles on, and SubtitlesService reads the listed containers to decide when hard subs are
 * needed. The constructor copies the given list and treats null as empty, so
 * getHardSubsRequiredFor never returns null.
 */
package org.zensaria.delivery.subtitles;

import java.util.ArrayList;
import java.util.List;

import org.zensaria.dlna.VideoContainer;

public class SubtitlesConfiguration {

    private String softSubsMimeType;
    private List<VideoContainer> hardSubsRequiredFor = new ArrayList<VideoContainer>();
    private boolean hardSubsSupported = true;

    public SubtitlesConfiguration(String softSubsMimeType, List<VideoContainer> hardSubsRequiredFor,
            boolean hardSubsSupported) {
        this.softSubsMimeType = softSubsMimeType;
        this.hardSubsSupported = hardSubsSupported;
        if (hardSubsRequiredFor != null) {
            this.hardSubsRequiredFor.addAll(hardSubsRequiredFor);
        }
    }

    public boolean isSoftSubsEnabled() {
        return softSubsMimeType != null;
    }

    public String getSoftSubsMimeType() {
        return softSubsMimeType;
    }

    public boolean isHardSubsSupported() {
        return hardSubsSupported;
    }

    public List<VideoContainer> getHardSubsRequiredFor() {
        return hardSubsRequiredFor;
    }

}
