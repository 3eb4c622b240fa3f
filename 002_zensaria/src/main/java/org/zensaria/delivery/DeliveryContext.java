/*
 * Carries per-request delivery settings: whether the content is local, the client's user agent,
 * and an optional hard-subtitles file that stays null until it is set after construction.
 */
package org.zensaria.delivery;

import org.zensaria.delivery.subtitles.HardSubs;

public class DeliveryContext {

    private boolean localContent;
    private String userAgent;
    private HardSubs hardsubsSubtitlesFile;

    /**
     * Local deliveries carry no user agent, so it is left null.
     */
    public static DeliveryContext local() {
        return new DeliveryContext(true, null);
    }

    public DeliveryContext(boolean localContent, String userAgent) {
        this.localContent = localContent;
        this.userAgent = userAgent;
    }

    public boolean isLocalContent() {
        return localContent;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public HardSubs getHardsubsSubtitlesFile() {
        return hardsubsSubtitlesFile;
    }

    public void setHardsubsSubtitlesFile(HardSubs subtitlesFile) {
        this.hardsubsSubtitlesFile = subtitlesFile;
    }
}
