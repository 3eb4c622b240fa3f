/*
 * Translates between the codec names FFmpeg reports when probing a source stream and the encoder
 * names passed to FFmpeg when producing audio. Each constant supplies its own encoder name.
 * getByFFmpegDecoderName goes the other way and folds many decoder names into one constant. The
 * two directions are not inverses: eac3 is read as AC3 but AC3 encodes with ac3, DTS and DTSHD
 * share one encoder, and REAL can be recognised but never encoded.
 */
package org.zensaria.dlna;

public enum AudioCodec {
    MP3 {
        @Override
        public String getFFmpegEncoderName() {
            return "libmp3lame";
        }
    },
    MP2 {
        @Override
        public String getFFmpegEncoderName() {
            return "mp2";
        }
    },
    MP1 {
        @Override
        public String getFFmpegEncoderName() {
            return "mp1";
        }
    },
    AAC {
        @Override
        public String getFFmpegEncoderName() {
            return "aac";
        }
    },
    AC3 {
        @Override
        public String getFFmpegEncoderName() {
            // Only the presence of the system property matters; whenever it is set, whatever its
            // value, the fixed-point AC-3 encoder is chosen instead of the default one.
            if (System.getProperty("zensaria.fixedPointEncoders") == null) {
                return "ac3";
            } else {
                return "ac3_fixed";
            }
        }
    },
    LPCM {
        @Override
        public String getFFmpegEncoderName() {
            // big-endian
            return "pcm_s16be";
        }
    },
    DTS {
        @Override
        public String getFFmpegEncoderName() {
            return "dca";
        }
    },
    /**
     * Encodes with the same encoder as DTS, so asking for DTSHD output yields a plain DTS encoder
     * name.
     */
    DTSHD {
        @Override
        public String getFFmpegEncoderName() {
            return "dca";
        }
    },
    WMA {
        @Override
        public String getFFmpegEncoderName() {
            return "wmav2";
        }
    },
    WMA_PRO {
        @Override
        public String getFFmpegEncoderName() {
            return "wmapro";
        }
    },
    FLAC {
        @Override
        public String getFFmpegEncoderName() {
            return "flac";
        }
    },
    VORBIS {
        @Override
        public String getFFmpegEncoderName() {
            return "vorbis";
        }
    },
    TRUEHD {
        @Override
        public String getFFmpegEncoderName() {
            return "truehd";
        }
    },
    AMR {
        @Override
        public String getFFmpegEncoderName() {
            return "amrnb";
        }
    },
    REAL {
        @Override
        public String getFFmpegEncoderName() {
            // RealAudio is only ever a detected input; callers that ask for its encoder get an
            // unchecked exception and must avoid or catch it.
            throw new RuntimeException("RealAudio is not supported");
        }
    };

	public abstract String getFFmpegEncoderName();

    /**
     * Returns null for a null or unrecognised name. The subtype is consulted only in the dca/dts
     * branch, so it may be null everywhere else.
     */
    public static AudioCodec getByFFmpegDecoderName(String ffmpegName, String ffmpegCodecSubtype) {
        if (ffmpegName != null) {
            if (ffmpegName.equals("mp3")) {
                return MP3;
            } else if (ffmpegName.equals("ac3") || ffmpegName.startsWith("ac-3") || ffmpegName.equals("liba52")
                    || ffmpegName.equals("eac3")) {
                return AC3;
            } else if (ffmpegName.equals("aac") || ffmpegName.equals("mpeg4aac") || ffmpegName.equals("aac_latm")) {
                return AAC;
            } else if (ffmpegName.equals("dts-hd")) {
                return DTSHD;
            } else if (ffmpegName.startsWith("dca") || ffmpegName.startsWith("dts")) {
                // Case-insensitive subtype check, e.g. ("dca", "DTS-HD MA") gives DTSHD while
                // ("dts", null) gives DTS.
                if (ffmpegCodecSubtype != null && ffmpegCodecSubtype.equalsIgnoreCase("dts-hd ma"))
                    return DTSHD;
                else
                    return DTS;
            } else if (ffmpegName.equals("wmav1") || ffmpegName.equals("wmav2")) {
                return WMA;
            } else if (ffmpegName.equals("lpcm") || ffmpegName.startsWith("pcm_") || ffmpegName.startsWith("adpcm_")) {
                return LPCM;
            } else if (ffmpegName.equals("wmapro") || ffmpegName.equals("0x0162")) {
                return WMA_PRO;
            } else if (ffmpegName.equals("mp2")) {
                return MP2;
            } else if (ffmpegName.equals("mp1")) {
                return MP1;
            } else if (ffmpegName.equals("flac")) {
                return FLAC;
            } else if (ffmpegName.equals("vorbis")) {
                return VORBIS;
            } else if (ffmpegName.equals("truehd")) {
                return TRUEHD;
            } else if (ffmpegName.equals("amrnb") || ffmpegName.equals("amrwb") || ffmpegName.equals("amr_nb")
                    || ffmpegName.equals("amr_wb")) {
                return AMR;
            } else if (ffmpegName.equals("ralf") || ffmpegName.startsWith("real") || ffmpegName.equals("sipr")
                    || ffmpegName.equals("cook")) {
                return REAL;
            }
        }
        return null;
    }
}
