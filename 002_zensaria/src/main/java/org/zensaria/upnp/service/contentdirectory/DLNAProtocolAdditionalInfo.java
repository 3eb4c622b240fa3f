/*
 * Builds the DLNA additional-info part of a protocolInfo value as name=value pairs separated by
 * ';'. buildMediaProtocolInfo describes one served resource and varies with transcoding, live
 * streaming and duration availability. buildProfileProtocolInfo depends on the file type alone.
 * Both render their flags through generateFlagsHexNumber.
 */
package org.zensaria.upnp.service.contentdirectory;

import java.util.ArrayList;
import java.util.List;

import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.util.CollectionUtils;

public class DLNAProtocolAdditionalInfo implements ProtocolAdditionalInfo {
    protected static final String ATTR_PN = "DLNA.ORG_PN";
    protected static final String ATTR_OP = "DLNA.ORG_OP";
    protected static final String ATTR_CI = "DLNA.ORG_CI";
    protected static final String ATTR_FLAGS = "DLNA.ORG_FLAGS";

    protected static final String FLAGS_RESERVED_DATA = "000000000000000000000000";

    /**
     * Optional; when null the DLNA.ORG_PN pair is left out of both outputs.
     */
    protected String profileName;

    public DLNAProtocolAdditionalInfo(String profileName) {
        this.profileName = profileName;
    }

    /**
     * Emits PN (if set), OP, CI and FLAGS in that order; CI is 1 only for transcoded content.
     */
    public String buildMediaProtocolInfo(boolean transcoded, boolean live, MediaFileType fileType, boolean durationAvailable) {
        List<String> fieldValues = new ArrayList<String>();

        if (profileName != null) {
            fieldValues.add("DLNA.ORG_PN=" + profileName);
        }
        fieldValues.add("DLNA.ORG_OP=" + getFileOperations(transcoded, live, fileType, durationAvailable));

        if (transcoded) {
            fieldValues.add("DLNA.ORG_CI=1");
        } else {
            fieldValues.add("DLNA.ORG_CI=0");
        }
        fieldValues.add("DLNA.ORG_FLAGS=" + getFileProfileFlags(transcoded, live, fileType));

        // The collected pairs are joined with ';' as the separator.
        return CollectionUtils.listToCSV(fieldValues, ";", false);
    }

    /**
     * Unlike the media variant, this one writes no CI pair and ignores transcoding and live state.
     */
    public String buildProfileProtocolInfo(MediaFileType fileType) {
        List<String> fieldValues = new ArrayList<String>();

        if (profileName != null) {
            fieldValues.add("DLNA.ORG_PN=" + profileName);
        }
        fieldValues.add("DLNA.ORG_OP=" + getProfileOperations(fileType));

        fieldValues.add("DLNA.ORG_FLAGS=" + getProfileFlags(fileType));

        return CollectionUtils.listToCSV(fieldValues, ";", false);
    }

    /**
     * For audio and video, live gives 00; transcoded gives 10 with a known duration and 00
     * without; untranscoded gives 01. Images and any other type give 00.
     */
    private String getFileOperations(boolean transcoded, boolean live, MediaFileType fileType, boolean durationAvailable) {
        if (fileType == MediaFileType.IMAGE) {
            return "00";
        }
        if ((fileType == MediaFileType.AUDIO) || (fileType == MediaFileType.VIDEO)) {
            if (live)
                return "00";
            if (transcoded) {
                if (durationAvailable) {
                    return "10";
                }
                return "00";
            }
            return "01";
        }

        return "00";
    }

    /**
     * Image 00, audio 01, video 11, any other type 00.
     */
    private String getProfileOperations(MediaFileType fileType) {
        if (fileType == MediaFileType.IMAGE)
            return "00";
        if (fileType == MediaFileType.AUDIO)
            return "01";
        if (fileType == MediaFileType.VIDEO) {
            return "11";
        }
        return "00";
    }

    /**
     * The transcoded argument does not change the result; only file type and live do. Types other
     * than image, audio or video get "*" instead of a hex value.
     */
    private String getFileProfileFlags(boolean transcoded, boolean live, MediaFileType fileType) {
        if (fileType == MediaFileType.IMAGE) {
            // Example: this binary string parses to 0xD00000, which is printed as 00D00000
            // followed by 24 zeros.
            return generateFlagsHexNumber(Long.parseLong("00000000110100000000000000000000", 2));
        }
        if ((fileType == MediaFileType.AUDIO) || (fileType == MediaFileType.VIDEO)) {
            if (live) {
                return generateFlagsHexNumber(Long.parseLong("10001101010100000000000000000000", 2));
            }
            return generateFlagsHexNumber(Long.parseLong("00000001010100000000000000000000", 2));
        }

        return "*";
    }

    private String getProfileFlags(MediaFileType fileType) {
        if (fileType == MediaFileType.IMAGE) {
            return generateFlagsHexNumber(Long.parseLong("00000000110100000000000000000000", 2));
        }
        if ((fileType == MediaFileType.AUDIO) || (fileType == MediaFileType.VIDEO)) {
            // Audio and video share one value here, unlike the media variant, which splits on
            // live.
            return generateFlagsHexNumber(Long.parseLong("10000001010100000000000000000000", 2));
        }

        return "*";
    }

    /**
     * Formats the value as at least eight upper-case hex digits, zero-padded, then appends 24 zero
     * characters, giving 32 characters for every flag value used in this class.
     */
    protected String generateFlagsHexNumber(long primaryFlags) {
        return String.format("%08X%s", new Object[] { Long.valueOf(primaryFlags), "000000000000000000000000" });
    }
}
