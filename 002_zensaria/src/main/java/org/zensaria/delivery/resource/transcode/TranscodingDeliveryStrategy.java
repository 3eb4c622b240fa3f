package org.zensaria.delivery.resource.transcode;

import java.io.IOException;

import org.zensaria.delivery.Client;
import org.zensaria.delivery.DeliveryListener;
import org.zensaria.library.entities.MediaItem;

/**
 * <p>
 * Transcoding delivery strategy defines if and how transcoding should be performed and abstracts the logic behind.
 * </p>
 * The type parameter T specifies the sink type of transcoding stream to be produced
 * 
 * @param <T>
 */
public interface TranscodingDeliveryStrategy<T> {

	/**
	 * Create a TranscodeInputStream from the data that is being produced by the transcoder
	 * <p>
	 * All outputs need to be properly closed when transcoding data delivery is finished
	 * </p>
	 * 
	 * @param jobListener
	 * @param resourceId
	 * @param trDef
	 * @param client
	 * @param deliveryListener
	 * @throws IOException
	 */
	public StreamDescriptor createInputStream(TranscodingJobListener jobListener, Long resourceId, TranscodingDefinition trDef, Client client, DeliveryListener deliveryListener) throws IOException;

	/**
	 * Invoke a transcoding process and return a sink where produced data should be sent to
	 * 
	 * @param transcodingIdentifier
	 * @param mediaItem
	 * @param timeOffsetInSeconds
	 * @param durationInSeconds
	 * @param trDef
	 * @param client
	 * @param deliveryListener
	 * @throws IOException
	 */
	public TranscodingJobListener invokeTranscoder(String transcodingIdentifier, MediaItem mediaItem, Double timeOffsetInSeconds, Double durationInSeconds, TranscodingDefinition trDef, Client client,
			DeliveryListener deliveryListener) throws IOException;
}
