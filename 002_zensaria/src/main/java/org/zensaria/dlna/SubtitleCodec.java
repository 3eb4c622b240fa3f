/*
 * Maps subtitle formats to the file extensions and FFmpeg names that identify them, and maps those
 * back to formats. Each constant lists its own extensions. getByFileName lowercases a file's
 * extension and checks it against those lists in declaration order, while getByFFmpegValue maps a
 * fixed set of FFmpeg names to constants. Only SRT and ASS override getFFmpegEncoderName; every
 * other constant returns null.
 */
package org.zensaria.dlna;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.zensaria.util.FileUtils;
import org.zensaria.util.ObjectValidator;
import org.zensaria.util.StringUtils;

public enum SubtitleCodec {
    SRT {
        @Override
        public List<String> getFileExtensions() {
            return Collections.singletonList("srt");
        }

        @Override
        public String getFFmpegEncoderName() {
            return "srt";
        }
    }, 
    ASS {
        @Override
        public List<String> getFileExtensions() {
            return Arrays.asList("ass", "ssa");
        }

        @Override
        public String getFFmpegEncoderName() {
            return "ass";
        }
    }, 
    SUB {
        @Override
        public List<String> getFileExtensions() {
            return Collections.singletonList("sub");
        }
    }, 
    SMI {
        @Override
        public List<String> getFileExtensions() {
            return Collections.singletonList("smi");
        }
    }, 
    VTT {
        @Override
        public List<String> getFileExtensions() {
            return Collections.singletonList("vtt");
        }
    },
    MOV_TEXT {
        @Override
        public List<String> getFileExtensions() {
            return Collections.emptyList();
        }
    },
    /**
     * UNKNOWN lists "txt", so getByFileName returns UNKNOWN for a .txt file, and "txt" also
     * appears in getAllSupportedExtensions.
     */
    UNKNOWN {
        @Override
        public List<String> getFileExtensions() {
            return Collections.singletonList("txt");
        }
    };

    public abstract List<String> getFileExtensions();
    public String getFFmpegEncoderName() {
        return null;
    }

    /**
     * Joins each constant's list in declaration order, which for the current constants gives srt,
     * ass, ssa, sub, smi, vtt, txt. MOV_TEXT adds nothing, and an extension listed by two
     * constants would appear twice.
     */
    public static List<String> getAllSupportedExtensions() {
        List<String> all = new ArrayList<String>();
        for (SubtitleCodec sc : values()) {
            all.addAll(sc.getFileExtensions());
        }
        return all;
    }

    /**
     * Returns the subtitle codec based on the given subtitle file name (provided extension is used for the detection)
     */
    public static SubtitleCodec getByFileName(String subtitleFileName) {
        if (subtitleFileName != null) {
            String extension = FileUtils.getFileExtension(subtitleFileName);
            if (ObjectValidator.isNotEmpty(extension)) {
                // Lowercasing lets "Movie.SRT" match SRT, but only because every list holds
                // lowercase entries.
                String normalizedExtension = StringUtils.localeSafeToLowercase(extension);
                // The first match in declaration order wins, so if two constants shared an
                // extension, the earlier one would be returned.
                for (SubtitleCodec sc : values()) {
                    if (sc.getFileExtensions().contains(normalizedExtension)) {
                        return sc;
                    }
                }
            }
        }
        // Returns null for a null name, an empty extension, or an extension that no constant
        // lists.
        return null;
    }

    /**
     * Names are compared exactly, so case matters: "SRT" or any name not listed returns null, and
     * no FFmpeg name maps to UNKNOWN.
     */
    public static SubtitleCodec getByFFmpegValue(String ffmpegName) {
        if (ffmpegName != null) {
            if (ffmpegName.equals("srt") || ffmpegName.equals("subrip")) {
                return SRT;
            }
            if (ffmpegName.equals("microdvd")) {
                return SUB;
            }
            if (ffmpegName.equals("ass") || ffmpegName.equals("ssa")) {
                return ASS;
            }
            if (ffmpegName.equals("sami")) {
                return SMI;
            }
            if (ffmpegName.equals("webvtt")) {
                return VTT;
            }
            if (ffmpegName.equals("mov_text")) {
                return MOV_TEXT;
            }
        }
        return null;
    }
}
