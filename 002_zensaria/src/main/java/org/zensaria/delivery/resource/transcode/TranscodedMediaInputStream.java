package org.zensaria.delivery.resource.transcode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.zensaria.delivery.Client;
import org.zensaria.util.ThreadUtils;

/**
 * InputStream that is used for streaming transcoded data
 */
public class TranscodedMediaInputStream extends FileInputStream implements TranscodeInputStream {

	/**
	 * Until this is set to true, end of file is treated as "more data still to come" from a
	 * running transcoder.
	 */
	private boolean transcodeFinished = false;
	private Client client;

	public TranscodedMediaInputStream(File file, Client client) throws FileNotFoundException {
		super(file);
		this.client = client;
	}

	@Override
	/**
	 * Adjusting the method so that it stays open even when no data has been read so far (this is required for transcoding)
	 */
	public int available() throws IOException {
		int av = super.available();
		// surpassing normal behaviour to return at least 1 byte if don't have any and transcoding is running
		if (av <= 0 && !transcodeFinished) {
			return 1;
		}
		return av;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int n = -1;
		// Polls once per second while at end of file. It returns -1 only after the transcode has
		// been marked finished.
		while (n == -1) {
			n = super.read(b, off, len);
			// wait a second until we get more data/fill the buffer if the transcoder hasn't finished yet
			if (n < 0 && !transcodeFinished) {
				ThreadUtils.currentThreadSleep(1000);
			} else if (n < 0 && transcodeFinished) {
				return n;
			}
		}
		return n;
	}

	@Override
	public void setTranscodeFinished(boolean transcodeFinished) {
		this.transcodeFinished = transcodeFinished;
	}

	@Override
	public Client getClient() {
		return this.client;
	}

}
