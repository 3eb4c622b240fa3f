/*
 * Supplies "*" for both media and profile additional info and ignores every argument, so
 * ProtocolInfo yields strings ending in ":*".
 */
package org.zensaria.upnp.service.contentdirectory;

import org.zensaria.library.metadata.MediaFileType;

public class SimpleProtocolInfo implements ProtocolAdditionalInfo {

    @Override
    public String buildMediaProtocolInfo(boolean transcoded, boolean live, MediaFileType fileType,
            boolean durationAvailable) {
        return "*";
    }

    @Override
    public String buildProfileProtocolInfo(MediaFileType fileType) {
        return "*";
    }

}
