package org.zensaria.delivery;

import java.io.InputStream;

import org.zensaria.delivery.resource.transcode.TranscodingJobListener;

/**
 * Delivery container holding the stream of the resource content.
 */
public class StreamDeliveryContainer extends DeliveryContainer {
	private InputStream fileStream;

	public StreamDeliveryContainer(InputStream fileStream, ResourceInfo resourceInfo) {
		super(resourceInfo);
		this.fileStream = fileStream;
	}

	/**
	 * Used for transcoded content, whose listener tracks the running transcoding job.
	 */
	public StreamDeliveryContainer(InputStream fileStream, ResourceInfo resourceInfo, TranscodingJobListener jobListener) {
		super(resourceInfo, jobListener);
		this.fileStream = fileStream;
	}

	public InputStream getFileStream() {
		return fileStream;
	}

}
