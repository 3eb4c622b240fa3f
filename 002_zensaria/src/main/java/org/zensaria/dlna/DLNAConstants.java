/*
 * Holds shared fixed values for the DLNA code: pixel bounds for thumbnails and for the small,
 * medium and large JPEG and large GIF size classes, two bitrate ceilings, and the HTTP header
 * names used for DLNA streaming. It has only static final fields and no behaviour.
 */
package org.zensaria.dlna;

public class DLNAConstants {

	/**
	 * Thumbnails must fit inside a 160 by 160 box.
	 */
	public static final int THUMBNAIL_MAX_WIDTH = 160;
	public static final int THUMBNAIL_MAX_HEIGHT = 160;
	
	public static final int JPEG_SM_MAX_WIDTH = 640;
	public static final int JPEG_SM_MAX_HEIGHT = 480;
	public static final int JPEG_MED_MAX_WIDTH = 1024;
	public static final int JPEG_MED_MAX_HEIGHT = 768;
	/**
	 * The large JPEG class is square at 4096 on each side, unlike the 4:3 small and medium bounds.
	 */
	public static final int JPEG_LRG_MAX_WIDTH = 4096;
	public static final int JPEG_LRG_MAX_HEIGHT = 4096;

	public static final int GIF_LRG_MAX_WIDTH = 1600;
	public static final int GIF_LRG_MAX_HEIGHT = 1200;

	public static final int WMA_BASE_MAX_BITRATE = 193;
	public static final int MP4_320_MAX_BITRATE = 320;

	/**
	 * The "TimeSeekRange.dlna.org" request header.
	 * Header requesting the specified time range.
	 */
	public static final String HTTP_HEADER_TIME_RANGE = "TimeSeekRange.dlna.org";

	/**
	 * The "X-AvailableSeekRange" response header.
	 * The playable time range.
	 */
	public static final String HTTP_HEADER_X_AVAILABLE_SEEK_RANGE = "X-AvailableSeekRange";

	/**
	 * The "transferMode.dlna.org" header.
	 */
	public static final String HTTP_HEADER_TRANSFER_MODE = "transferMode.dlna.org";

	/**
	 * The "realTimeInfo.dlna.org" header.
	 */
	public static final String HTTP_HEADER_REALTIME_INFO = "realTimeInfo.dlna.org";

	/**
	 * The "contentFeatures.dlna.org" header.
	 */
	public static final String HTTP_HEADER_CONTENT_FEATURES = "contentFeatures.dlna.org";
	/**
	 * The ordinary HTTP byte-range header, the byte-based counterpart of the time-based
	 * TimeSeekRange header above.
	 */
	public static final String HTTP_HEADER_BYTE_RANGE = "Range";
	
}
