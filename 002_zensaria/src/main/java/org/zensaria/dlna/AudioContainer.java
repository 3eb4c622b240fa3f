/*
 * Maps format names to audio container constants and, for output, to the FFmpeg format name used
 * when writing that container. Only MP3 and LPCM return a name. Every other constant, ANY
 * included, throws a RuntimeException, so a transcoding target must be one of those two. getByName
 * accepts the wildcard "*" and some codec names as well as container names.
 */
package org.zensaria.dlna;

public enum AudioContainer {
    ANY {
        @Override
        public String getFFmpegContainerEncoderName() {
            // ANY is the wildcard match from getByName("*"). It describes no real format, so it
            // can never be written.
            throw new RuntimeException("Cannot transcode audio into any");
        }
    },
    MP3 {
        @Override
        public String getFFmpegContainerEncoderName() {
            return "mp3";
        }
    },
    MP2 {
        @Override
        public String getFFmpegContainerEncoderName() {
            throw new RuntimeException("Cannot transcode audio into mp2");
        }
    },
    ASF {
        @Override
        public String getFFmpegContainerEncoderName() {
            throw new RuntimeException("Cannot transcode audio into asf");

        }

    },
    LPCM {
        @Override
        public String getFFmpegContainerEncoderName() {
        	// Raw signed 16-bit big-endian output, matching the pcm_s16be encoder picked by
        	// AudioCodec.LPCM, so the samples and the container agree on byte order.
        	return "s16be";
        }
    },
    MP4 {
        @Override
        public String getFFmpegContainerEncoderName() {
            throw new RuntimeException("Cannot transcode audio into mp4");
        }
    },
    FLAC {
        @Override
        public String getFFmpegContainerEncoderName() {
            throw new RuntimeException("Cannot transcode audio into flac");
        }
    },
    OGG {
        @Override
        public String getFFmpegContainerEncoderName() {
            throw new RuntimeException("Cannot transcode audio into ogg");
        }
    },
    FLV {
        @Override
        public String getFFmpegContainerEncoderName() {
            throw new RuntimeException("Cannot transcode audio into flv");
        }
    },
    RTP {
        @Override
        public String getFFmpegContainerEncoderName() {
            throw new RuntimeException("Cannot transcode audio into rtp");
        }
    },
    RTSP {
        @Override
        public String getFFmpegContainerEncoderName() {
            throw new RuntimeException("Cannot transcode audio into rtsp");
        }
    },
    ADTS {
        @Override
        public String getFFmpegContainerEncoderName() {
            throw new RuntimeException("Cannot transcode audio into adts");
        }
    },
    WAVPACK {
        @Override
        public String getFFmpegContainerEncoderName() {
            throw new RuntimeException("Cannot transcode audio into wavpack");
        }
    },
    MUSEPACK {
        @Override
        public String getFFmpegContainerEncoderName() {
            throw new RuntimeException("Cannot transcode audio into musepack");
        }
    },
    APE {
        @Override
        public String getFFmpegContainerEncoderName() {
            throw new RuntimeException("Cannot transcode audio into Monkey's audio");
        }
    };

    public abstract String getFFmpegContainerEncoderName();

    /**
     * Matching is exact and case-sensitive, so "MP3" or "Ogg" returns null, as does a null name.
     */
    public static AudioContainer getByName(String name) {
        if (name != null) {
            if (name.equals("*")) {
                return ANY;
            } else if (name.equals("mp3")) {
                return MP3;
            } else if (name.equals("mp2")) {
                return MP2;
            } else if (name.equals("lpcm")) {
                return LPCM;
            } else if (name.equals("asf") || name.equals("wmav1") || name.equals("wmav2")) {
                return ASF;
            } else if (name.equals("mov") || name.equals("mp4") || name.equals("aac")) {
                return MP4;
            } else if (name.equals("flac")) {
                return FLAC;
            } else if (name.equals("ogg")) {
                return OGG;
            } else if (name.equals("flv")) {
                return FLV;
            } else if (name.equals("rtp")) {
                return RTP;
            } else if (name.equals("rtsp")) {
                return RTSP;
            } else if (name.equals("adts")) {
                return ADTS;
            } else if (name.equals("wavpack")) {
                return WAVPACK;
            } else if (name.equals("ape")) {
                return APE;
            } else if (name.startsWith("musepack") || name.equals("mpc")) {
                return MUSEPACK;
            }
        }
        return null;
    }
}
