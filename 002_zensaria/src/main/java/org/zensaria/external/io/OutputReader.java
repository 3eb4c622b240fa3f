/*
 * Base thread for draining one stream: the constructor wraps the stream in a buffered stream, and
 * run calls the subclass's processOutput and then closes that stream, even if processing throws.
 * Subclasses expose what they collected through getOutputStream or getResults.
 */
package org.zensaria.external.io;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Reads data from stream and stores them in a buffer.
 */
public abstract class OutputReader extends Thread {

	protected InputStream inputStream;

	public OutputReader(InputStream inputStream) {
		this.inputStream = new BufferedInputStream(inputStream);
	}

	@Override
	public final void run() {
		try {
			processOutput();
		} finally {
			closeStream();
		}
	}

	protected abstract void processOutput();

	public abstract OutputStream getOutputStream();

	public abstract List<String> getResults();

	public void closeStream() {
		try {
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
