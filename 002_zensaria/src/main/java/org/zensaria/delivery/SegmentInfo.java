package org.zensaria.delivery;

/**
 * Information for deliveries of HLS segments
 */
public class SegmentInfo extends ResourceInfo {

	public SegmentInfo(Long resourceId, Long fileSize, String mimeType) {
		super(resourceId);
		this.fileSize = fileSize;
		this.mimeType = mimeType;
	}

}
