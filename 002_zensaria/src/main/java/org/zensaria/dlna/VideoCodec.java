/*
 * Enumerates the video codecs the DLNA layer recognises, maps codec names reported by FFmpeg onto
 * them, and gives the FFmpeg encoder to use when a stream must be re-encoded into a codec. Only
 * H264, MPEG2, WMV and FLV name an encoder. Every other constant throws a RuntimeException from
 * getFFmpegEncoderName, so a transcoding target has to be one of those four.
 */
package org.zensaria.dlna;

import org.zensaria.external.FFMPEGConstants;

public enum VideoCodec {
	H264 {
		@Override
		public String getFFmpegEncoderName() {
			return "libx264";
		}
	},
	H263 {
		@Override
		public String getFFmpegEncoderName() {
			throw new RuntimeException("Canot transcode to H263");
		}
	},
	VC1 {
		@Override
		public String getFFmpegEncoderName() {
			throw new RuntimeException("Canot transcode to VC1");
		}
	},
    MPEG4	{
		@Override
		public String getFFmpegEncoderName() {
			throw new RuntimeException("Canot transcode to MPEG4");
		}
	},
    MSMPEG4 {
		@Override
		public String getFFmpegEncoderName() {
			throw new RuntimeException("Canot transcode to MSMPEG4");
		}
	},
    MPEG2   {
		@Override
		public String getFFmpegEncoderName() {
			return "mpeg2video";
		}
	},
	WMV {
		@Override
		public String getFFmpegEncoderName() {
			return "wmv2";
		}
	},
	MPEG1 {
		@Override
		public String getFFmpegEncoderName() {
			throw new RuntimeException("Canot transcode to Mpeg1");
		}
	},	
	MJPEG {
		@Override
		public String getFFmpegEncoderName() {
			throw new RuntimeException("Canot transcode to MJpeg");
		}
	},
	FLV {
		@Override
		public String getFFmpegEncoderName() {
			return "flv";
		}
	},
	VP6 {
		@Override
		public String getFFmpegEncoderName() {
			throw new RuntimeException("Canot transcode to VP6");
		}
	},
	VP8 {
		@Override
		public String getFFmpegEncoderName() {
			throw new RuntimeException("Canot transcode to VP8");
		}
	},
	THEORA {
		@Override
		public String getFFmpegEncoderName() {
			throw new RuntimeException("Canot transcode to Theora");
		}
	},
	DV {
		@Override
		public String getFFmpegEncoderName() {
			throw new RuntimeException("Canot transcode to DV");
		}
	},
	REAL {
		@Override
		public String getFFmpegEncoderName() {
			throw new RuntimeException("Canot transcode to Real Video");
		}
	};
	
	/**
	 * Returns the name passed to FFmpeg to select an encoder for this codec, for example libx264
	 * for H264; constants that cannot be an output throw instead of returning null.
	 */
	public abstract String getFFmpegEncoderName();
	
    /**
     * Runs the name through a fixed chain of exact and prefix tests and returns the first match,
     * or null for a null or unrecognised name. Prefix tests let variants collapse onto one
     * constant: msmpeg4v3 gives MSMPEG4, vp6f gives VP6, flv1 gives FLV, h263p gives H263 and rv40
     * gives REAL. WMV accepts wmv1, wmv2 and wmv3, and MPEG1 accepts mpeg1video and mpegvideo.
     * Because mpeg4 is tested with equals, msmpeg4 names fall through to the MSMPEG4 prefix test.
     */
    public static VideoCodec getByFFmpegValue(String ffmpegName) {
        if (ffmpegName != null) {
        	if (ffmpegName.equals(FFMPEGConstants.VCODEC_VC1))
        		return VC1;
        	else if (ffmpegName.equals(FFMPEGConstants.VCODEC_MPEG4_Part2))
        		return MPEG4;
        	else if (ffmpegName.startsWith(FFMPEGConstants.VCODEC_MS_MPEG4_Part2))
        		return MSMPEG4;
        	else if (ffmpegName.equals(FFMPEGConstants.VCODEC_MPEG2))
            	return VideoCodec.MPEG2;
            else if (ffmpegName.equals(FFMPEGConstants.VCODEC_MPEG4_Part10))
            	return VideoCodec.H264;
        	else if (ffmpegName.equals("wmv1") || ffmpegName.equals("wmv3") || ffmpegName.equals(FFMPEGConstants.VCODEC_WMV))
        		return VideoCodec.WMV;
        	else if (ffmpegName.equals(FFMPEGConstants.VCODEC_MPEG1) || ffmpegName.equals("mpegvideo"))
        		return VideoCodec.MPEG1;
        	else if (ffmpegName.equals(FFMPEGConstants.VCODEC_MJPEG) || ffmpegName.equals("mjpegb"))
        		return VideoCodec.MJPEG;
        	else if (ffmpegName.startsWith("vp6"))
        		return VideoCodec.VP6;
           	else if (ffmpegName.startsWith(FFMPEGConstants.VCODEC_VP8))
        		return VideoCodec.VP8;
        	else if (ffmpegName.startsWith(FFMPEGConstants.VCODEC_FLV))
        		return VideoCodec.FLV;
           	else if (ffmpegName.equals(FFMPEGConstants.VCODEC_THEORA))
        		return VideoCodec.THEORA;
           	else if (ffmpegName.equals(FFMPEGConstants.VCODEC_DV))
        		return VideoCodec.DV;
           	else if (ffmpegName.startsWith(FFMPEGConstants.VCODEC_H263))
        		return VideoCodec.H263;
           	else if (ffmpegName.startsWith("rv"))
        		return VideoCodec.REAL;
        }

        return null;
    }
}
