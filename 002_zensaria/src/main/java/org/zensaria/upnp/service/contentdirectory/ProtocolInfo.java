/*
 * Builds DLNA protocolInfo strings in the form "http-get:*:<mimeType>:<additional field>", one per
 * entry in additionalInfos. Both getters walk that list in order, ask each entry for its fourth
 * field, and collect the results in a LinkedHashSet, so list order is kept and identical strings
 * appear once.
 */
package org.zensaria.upnp.service.contentdirectory;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.zensaria.library.metadata.MediaFileType;

public class ProtocolInfo {

    /**
     * The first two fields are fixed here and have no setters, so every generated string starts
     * with "http-get:*:".
     */
    private String protocol = "http-get";
    private String context = "*";

    private String mimeType;
    private List<? extends ProtocolAdditionalInfo> additionalInfos;

    /**
     * The list is kept by reference, not copied, so later changes to the caller's list show up in
     * generated strings; a null list causes a NullPointerException when either getter iterates it.
     */
    public ProtocolInfo(String mimeType, List<? extends ProtocolAdditionalInfo> additionalInfos) {
        this.mimeType = mimeType;
        this.additionalInfos = additionalInfos;
    }

    public Set<String> getMediaProtocolInfo(boolean transcoded, boolean live, MediaFileType fileType,
            boolean durationAvailable) {
        Set<String> result = new LinkedHashSet<String>();
        for (ProtocolAdditionalInfo additionalInfo : additionalInfos) {
            String additionalInfoField = additionalInfo.buildMediaProtocolInfo(transcoded, live, fileType,
                    durationAvailable);
            // For example, mimeType "video/mp4" and a field of "*" give "http-get:*:video/mp4:*";
            // two entries that yield the same field collapse into one set element.
            result.add(String.format("%s:%s:%s:%s", protocol, context, mimeType, additionalInfoField));
        }
        return result;
    }

    public Set<String> getProfileProtocolInfo(MediaFileType fileType) {
        Set<String> result = new LinkedHashSet<String>();
        for (ProtocolAdditionalInfo additionalInfo : additionalInfos) {
            String additionalInfoField = additionalInfo.buildProfileProtocolInfo(fileType);
            result.add(String.format("%s:%s:%s:%s", protocol, context, mimeType, additionalInfoField));
        }
        return result;
    }

    public List<? extends ProtocolAdditionalInfo> getAdditionalInfos() {
        return additionalInfos;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setAdditionalInfos(List<? extends ProtocolAdditionalInfo> additionalInfos) {
        this.additionalInfos = additionalInfos;
    }

}
