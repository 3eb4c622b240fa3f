/*
 * Enumerates the container formats the DLNA layer handles and converts between them and the format
 * names FFmpeg uses. getByFFmpegValue turns a probed format name, plus the file path, into a
 * constant, and getFFmpegValue gives the muxer name for writing one. The mapping is not a strict
 * round trip: M2TS and MPEG2TS both write mpegts, which reads back as MPEG2TS, and APPLE_HTTP
 * writes segment, which getByFFmpegValue does not recognise.
 */
package org.zensaria.dlna;

import org.zensaria.external.FFMPEGConstants;
import org.zensaria.util.StringUtils;

public enum VideoContainer {
	ANY {
		@Override
		public String getFFmpegValue() {
			// ANY is what getByFFmpegValue returns for the name * and has no muxer name, so it
			// cannot be an output format.
			throw new RuntimeException("Cannot transcode audio into any");
		}
	},
	AVI {
		@Override
		public String getFFmpegValue() {
			return "avi";
		}
	},
	MATROSKA {
		@Override
		public String getFFmpegValue() {
			return "matroska";
		}
	},
	ASF {
		@Override
		public String getFFmpegValue() {
			return "asf";
		}
	},
	MP4 {
		@Override
		public String getFFmpegValue() {
			return FFMPEGConstants.CONTAINER_MP4;
		}
	},
	MPEG2PS {
		@Override
		public String getFFmpegValue() {
			return "vob";
		}
	},
	MPEG2TS {
		@Override
		public String getFFmpegValue() {
			return FFMPEGConstants.CONTAINER_MPEGTS;
		}
	},
	M2TS {
		@Override
		public String getFFmpegValue() {
			return FFMPEGConstants.CONTAINER_MPEGTS;
		}
	},
	MPEG1 {
		@Override
		public String getFFmpegValue() {
			return FFMPEGConstants.CONTAINER_MPEG1;
		}
	},
	FLV {
		@Override
		public String getFFmpegValue() {
			return FFMPEGConstants.CONTAINER_FLV;
		}
	},
	WTV {
		@Override
		public String getFFmpegValue() {
			return "wtv";
		}
	},
	OGG {
		@Override
		public String getFFmpegValue() {
			return "ogg";
		}
	},
	THREE_GP {
		@Override
		public String getFFmpegValue() {
			return "3gp";
		}
	},
	RTP {
		@Override
		public String getFFmpegValue() {
			return "rtp";
		}
	},
	RTSP {
		@Override
		public String getFFmpegValue() {
			return "rtsp";
		}
	},
	APPLE_HTTP {
		@Override
		public String getFFmpegValue() {
			return "segment";
		}
		
		@Override
		public boolean isSegmentBased() {
			return true;
		}
	},
	REAL_MEDIA {
		@Override
		public String getFFmpegValue() {
			return "rm";
		}
	};
	
	public abstract String getFFmpegValue();

    public boolean isSegmentBased() {
        return false;
    }


    /**
     * Returns null for a null or unknown name. The names mov and mp4 are treated alike and the
     * file path decides between them: mov with clip.3gp becomes THREE_GP after the path passes
     * through StringUtils.localeSafeToLowercase, while mp4 with a null path becomes MP4. Both
     * applehttp and hls map to APPLE_HTTP, and both mpeg and vob map to MPEG2PS.
     */
    public static VideoContainer getByFFmpegValue(String ffmpegName, String filePath) {
        if (ffmpegName != null) {
        	if (ffmpegName.equals("*"))
        		return ANY;
        	else if (ffmpegName.equals("asf"))
        		return ASF;
        	else if (ffmpegName.equals("mpegvideo"))
        		return VideoContainer.MPEG1;
        	else if (ffmpegName.equals("mpeg") || ffmpegName.equals("vob"))
            	return VideoContainer.MPEG2PS;
        	else if (ffmpegName.equals(FFMPEGConstants.CONTAINER_MPEGTS))
            	return VideoContainer.MPEG2TS;
        	else if (ffmpegName.equals("m2ts"))
            	return VideoContainer.M2TS;
        	else if (ffmpegName.equals("matroska"))
            	return VideoContainer.MATROSKA;
        	else if (ffmpegName.equals("avi"))
            	return VideoContainer.AVI;
        	else if (ffmpegName.equals("mov") || ffmpegName.equals("mp4")) {
        		if (filePath != null && StringUtils.localeSafeToLowercase(filePath).endsWith(".3gp"))
        			return VideoContainer.THREE_GP;
        		else
        			return VideoContainer.MP4;
        	}
        	else if (ffmpegName.equals("flv"))
            	return VideoContainer.FLV;
        	else if (ffmpegName.equals("wtv"))
            	return VideoContainer.WTV;
        	else if (ffmpegName.equals("ogg"))
            	return VideoContainer.OGG;
        	else if (ffmpegName.equals("3gp"))
            	return VideoContainer.THREE_GP;
        	else if (ffmpegName.equals("rtp"))
            	return VideoContainer.RTP;
           	else if (ffmpegName.equals("rtsp"))
            	return VideoContainer.RTSP;
        	else if (ffmpegName.equals("applehttp") || ffmpegName.equals("hls"))
            	return VideoContainer.APPLE_HTTP;
           	else if (ffmpegName.equals("rm"))
            	return VideoContainer.REAL_MEDIA;
        }
        return null;
    }
}
