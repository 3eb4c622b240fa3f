/*
 * Drains a process's output stream on its own thread into an in-memory byte buffer, which callers
 * take from getOutputStream; getResults returns null because no text lines are kept.
 */
package org.zensaria.external.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OutputBytesReader extends OutputReader {

	private static final Logger log = LoggerFactory.getLogger(OutputBytesReader.class);

	private ByteArrayOutputStream outputStream;

	public OutputBytesReader(InputStream inputStream) {
		super(inputStream);
		this.outputStream = new ByteArrayOutputStream();
	}

	@Override
	protected void processOutput() {
		try {
			byte[] buf = new byte[500000];
			int n = 0;
			// The copy stops at end of stream, where read returns -1; a read error is logged as a
			// warning and leaves the bytes copied so far in the buffer.
			while ((n = inputStream.read(buf)) > 0) {
				outputStream.write(buf, 0, n);
			}
		} catch (IOException e) {
			log.warn(String.format("Error reading bytes stream from external process: %s", e.getMessage()));
		}
	}

	@Override
	public ByteArrayOutputStream getOutputStream() {
		return outputStream;
	}

	@Override
	public List<String> getResults() {
		return null;
	}
}
