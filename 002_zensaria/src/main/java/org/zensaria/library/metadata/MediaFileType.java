/*
 * Lists three library item kinds, image, video and audio, each with the file extensions it
 * accepts, and maps extensions, MIME types and comma-separated names to them. Lookups scan the
 * constants in declaration order, and sets of kinds are converted to and from comma-separated
 * text.
 */
package org.zensaria.library.metadata;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.zensaria.util.CollectionUtils;
import org.zensaria.util.ObjectValidator;
import org.zensaria.util.StringUtils;

/**
 * Enumeration of library item types.
 */
public enum MediaFileType {
    IMAGE {
        @Override
        public String[] supportedFileExtensions() {
            return new String[] { "jpg", "jpeg", "png", "gif", "arw", "cr2", "crw", "dng", "raf", "raw", "rw2", "mrw",
                    "nef", "nrw", "pef", "srf", "orf" };
        }
    },
    VIDEO {
        @Override
        public String[] supportedFileExtensions() {
            return new String[] { "mpg", "mpeg", "vob", "avi", "mp4", "m4v", "ts", "wmv", "asf", "mkv", "divx", "m2ts",
                    "mts", "mov", "mod", "tp", "trp", "vdr", "flv", "f4v", "dvr", "dvr-ms", "wtv", "ogv", "ogm", "3gp",
                    "rm", "rmvb" };
        }
    },
    AUDIO {
        @Override
        public String[] supportedFileExtensions() {
            return new String[] { "mp3", "mp2", "wma", "m4a", "flac", "ogg", "oga", "wv", "mpc", "ape" };
        }
    };

    abstract public String[] supportedFileExtensions();

    /**
     * Compares ignoring case against each constant's list, so "MKV" finds VIDEO; extensions are
     * given without a dot, the argument must be non-null, and an unknown extension gives null. No
     * extension appears under two kinds, so the scan order does not change the result.
     */
    public static MediaFileType findMediaFileTypeByExtension(String extension) {
        for (MediaFileType mediaFileType : values()) {
            for (String supportedExtension : mediaFileType.supportedFileExtensions()) {
                if (extension.equalsIgnoreCase(supportedExtension))
                    return mediaFileType;
            }
        }
        return null;
    }

    public static MediaFileType findMediaFileTypeByMimeType(String mimeType) {
        // Only the MIME prefix matters, e.g. "Video/MP4" lowercases to "video/mp4" and gives
        // VIDEO; input that ObjectValidator.isNotEmpty rejects, or any other prefix, gives null.
        if (ObjectValidator.isNotEmpty(mimeType)) {
            String mimeTypeLC = StringUtils.localeSafeToLowercase(mimeType);
            if (mimeTypeLC.startsWith("audio"))
                return AUDIO;
            if (mimeTypeLC.startsWith("image"))
                return IMAGE;
            if (mimeTypeLC.startsWith("video"))
                return VIDEO;
        }
        return null;
    }

    public static Set<MediaFileType> parseMediaFileTypesFromString(String fileTypesCSV) {
        Set<MediaFileType> result = new HashSet<MediaFileType>();
        if (ObjectValidator.isNotEmpty(fileTypesCSV)) {
            String[] fileTypes = fileTypesCSV.split(",");
            // Each entry is trimmed and uppercased to a constant name, so " video, Audio" gives
            // {VIDEO, AUDIO}; a name matching no constant makes valueOf throw
            // IllegalArgumentException, and repeated names collapse in the set.
            for (String fileType : fileTypes)
                result.add(MediaFileType.valueOf(StringUtils.localeSafeToUppercase(fileType.trim())));
        }
        return result;
    }

    public static String parseMediaFileTypesToString(Set<MediaFileType> fileTypes) {
        // The set is copied into a list in its own iteration order, so the order of names in the
        // text is not fixed.
        return CollectionUtils.listToCSV(new ArrayList<MediaFileType>(fileTypes), ",", true);
    }
}
