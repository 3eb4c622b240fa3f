/*
 * Copies a process's byte output into a PipedOutputStream on its own thread, so a consumer
 * connected to the pipe reads the bytes as they arrive. A failed write to the pipe is logged and
 * skipped while reading continues, so the process output is still drained. The pipe is closed when
 * reading ends, which signals end of data to the reading side.
 */
package org.zensaria.external.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedOutputStream;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PipedOutputBytesReader extends OutputReader {

	private static final Logger log = LoggerFactory.getLogger(PipedOutputBytesReader.class);

	private PipedOutputStream outputStream;

	public PipedOutputBytesReader(InputStream inputStream) {
		super(inputStream);
		this.outputStream = new PipedOutputStream();
	}

	@Override
	protected void processOutput() {
		try {
			byte[] buf = new byte[500000];
			int n = 0;
			while ((n = inputStream.read(buf)) > 0) {
				try {
					outputStream.write(buf, 0, n);
				} catch (IOException e) {
					// the reading side of the pipe may already be closed by the time we write to it
					log.trace(String.format("Error writing bytes to piped output stream: %s", e.getMessage()));
				}
			}
		} catch (IOException e) {
			log.warn(String.format("Error reading bytes stream from external process: %s", e.getMessage()));
		} finally {
			try {
				outputStream.close();
			} catch (IOException e) {
				log.trace(String.format("Error closing piped output stream: %s", e.getMessage()));
			}
		}
	}

	/**
	 * A PipedInputStream has to be connected to this stream before data is written; writes to an
	 * unconnected pipe fail and those bytes are dropped.
	 */
	@Override
	public PipedOutputStream getOutputStream() {
		return outputStream;
	}

	@Override
	public List<String> getResults() {
		return null;
	}
}
