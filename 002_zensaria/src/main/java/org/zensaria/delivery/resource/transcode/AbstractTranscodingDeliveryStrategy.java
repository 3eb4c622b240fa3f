/*
 * Gives the transcoding strategies one shared way to start the transcoder. invokeTranscoder hands
 * the item, target file, definition, job listener, offset and duration to
 * FFMPEGWrapper.transcodeFile and returns the output stream that call yields.
 */
package org.zensaria.delivery.resource.transcode;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.zensaria.external.FFMPEGWrapper;
import org.zensaria.library.entities.MediaItem;

/**
 * Common code for invoking the transcoder
 */
public abstract class AbstractTranscodingDeliveryStrategy {

	protected OutputStream invokeTranscoder(MediaItem mediaItem, Double timeOffsetInSeconds, Double durationInSeconds, File transcodedFile, TranscodingDefinition trDef,
			TranscodingJobListener jobListener) throws IOException {
		OutputStream transcodedStream = FFMPEGWrapper.transcodeFile(mediaItem, transcodedFile, trDef, jobListener, timeOffsetInSeconds, durationInSeconds);
		return transcodedStream;
	}
}
