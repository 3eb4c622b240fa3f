package org.zensaria.delivery.resource.transcode;

import java.io.Closeable;

import org.zensaria.delivery.Client;

/**
 * <p>
 * Wrapper for an InputStream of transcoded data
 * </p>
 * <p>
 * All classes of this type need to be eventually closed.
 * </p>
 */
public interface TranscodeInputStream extends Closeable {

	/**
	 * Signals the stream that transcoding has been finished. This is needed for proper handling of streaming of a transcoded media.
	 * 
	 * @param transcodeFinished
	 */
	public void setTranscodeFinished(boolean transcodeFinished);

	/**
	 * The client this stream delivers to. Manifest streams also use its host info to build segment
	 * URLs.
	 */
	public Client getClient();
}
