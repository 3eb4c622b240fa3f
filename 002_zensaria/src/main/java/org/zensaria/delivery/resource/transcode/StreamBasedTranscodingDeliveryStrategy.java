package org.zensaria.delivery.resource.transcode;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import org.zensaria.ApplicationSettings;
import org.zensaria.delivery.Client;
import org.zensaria.delivery.DeliveryListener;
import org.zensaria.delivery.NonClosingPipedInputStream;
import org.zensaria.library.entities.MediaItem;
import org.zensaria.util.ThreadUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Transcoding delivery strategy used when transcoders support delivery via stream.
 * </p>
 * Produced output is delivered as a stream directly to the client, no files are being used for transcoded output.
 */
public class StreamBasedTranscodingDeliveryStrategy extends AbstractTranscodingDeliveryStrategy implements TranscodingDeliveryStrategy<OutputStream> {

	/**
	 * Read once when the class loads, so changing the setting later does not affect already loaded
	 * code.
	 */
	private final static int PIPE_BUFFER_BYTES = ApplicationSettings.getIntegerProperty("live_stream_buffer");
	private final static Logger log = LoggerFactory.getLogger(StreamBasedTranscodingDeliveryStrategy.class);

	@Override
	public StreamDescriptor createInputStream(TranscodingJobListener jobListener, Long resourceId, TranscodingDefinition trDef, Client client, DeliveryListener deliveryListener) throws IOException {
		// The pipe is set up by invokeTranscoder. It is null when the transcoder produced no
		// output stream.
		PipedInputStream pis = jobListener.getTranscodedStream();
		if (pis == null) {
			throw new IOException("Transcoded stream cannot be found, FFmpeg execution probably failed");
		}

		// check if transcoded stream is empty (which indicates there was a problem with the transcoding)
		if (pis.available() <= 0) {
			// wait up to 10 s if some data will be produced
			int counter = 0;
			while (pis.available() <= 0 && counter++ < 10) {
				ThreadUtils.currentThreadSleep(1000);
			}
			// An empty stream is only logged; the stream is still returned.
			if (pis.available() <= 0) {
				log.debug("Transcoded stream is empty, connection may have been lost");
			}
		} else if (jobListener.isFinished()) {
			// Failure is only checked when data is available and the job has finished.
			if (!jobListener.isSuccessful()) {
				throw new IOException("FFmpeg execution failed");
			}
		}

		// A pipe has no known length, so no size is reported.
		return new StreamDescriptor(pis, null);
	}

	@Override
	public TranscodingJobListener invokeTranscoder(String transcodingIdentifier, MediaItem mediaItem, Double timeOffsetInSeconds, Double durationInSeconds, TranscodingDefinition trDef, Client client,
			DeliveryListener deliveryListener) throws IOException {
		TranscodingJobListener jobListener = new TranscodingJobListener(transcodingIdentifier, false);
		OutputStream transcodedOutput = invokeTranscoder(mediaItem, timeOffsetInSeconds, durationInSeconds, null, trDef, jobListener);
		if (transcodedOutput != null) {
			// The cast assumes the transcoder sink is a PipedOutputStream. Forced closing is
			// enabled when the configuration does not keep the stream open.
			jobListener.setTranscodedStream(new NonClosingPipedInputStream((PipedOutputStream) transcodedOutput, PIPE_BUFFER_BYTES, jobListener, client, deliveryListener,
					!trDef.getTranscodingConfiguration().isKeepStreamOpen()));
			int retries = 0;
			// Waits up to 50 × 500 ms = 25 s for the first bytes, then returns the listener
			// whether or not data has arrived.
			while (jobListener.getTranscodedStream().available() <= 0 && retries++ < 50) {
				ThreadUtils.currentThreadSleep(500);
			}
		} else {
			log.debug("Live stream doesn't produce any bytes.");
		}

		return jobListener;
	}

}
