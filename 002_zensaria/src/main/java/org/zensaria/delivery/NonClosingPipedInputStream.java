/*
 * Piped input stream whose close request is handed to a TimeoutStreamDelegator built around this
 * stream, instead of closing the pipe at once. Each constructor matches one PipedInputStream
 * constructor and adds the same delegator.
 */
package org.zensaria.delivery;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import org.zensaria.external.ProcessListener;

public class NonClosingPipedInputStream extends PipedInputStream implements ClosableStreamDelegator {
	private final TimeoutStreamDelegator closingDelegator;

	public NonClosingPipedInputStream(ProcessListener processListener, Client client, DeliveryListener deliveryListener, boolean forceClosing) {
		super();
		this.closingDelegator = new TimeoutStreamDelegator(this, processListener, client, deliveryListener, forceClosing);
	}

	public NonClosingPipedInputStream(int pipeSize, ProcessListener processListener, Client client, DeliveryListener deliveryListener, boolean forceClosing) {
		super(pipeSize);
		this.closingDelegator = new TimeoutStreamDelegator(this, processListener, client, deliveryListener, forceClosing);
	}

	public NonClosingPipedInputStream(PipedOutputStream src, int pipeSize, ProcessListener processListener, Client client, DeliveryListener deliveryListener,
			boolean forceClosing) throws IOException {
		super(src, pipeSize);
		this.closingDelegator = new TimeoutStreamDelegator(this, processListener, client, deliveryListener, forceClosing);
	}

	public NonClosingPipedInputStream(PipedOutputStream src, ProcessListener processListener, Client client, DeliveryListener deliveryListener, boolean forceClosing)
			throws IOException {
		super(src);
		this.closingDelegator = new TimeoutStreamDelegator(this, processListener, client, deliveryListener, forceClosing);
	}

	/**
	 * Each read is reported to the delegator before the pipe is read; both read methods are
	 * synchronized like the PipedInputStream methods they override.
	 */
	public synchronized int read() throws IOException {
		this.closingDelegator.onRead();
		return super.read();
	}

	public synchronized int read(byte[] b, int off, int len) throws IOException {
		this.closingDelegator.onRead();
		return super.read(b, off, len);
	}

	/**
	 * Does not close the pipe itself; the delegator decides when to do that.
	 */
	public synchronized void close() throws IOException {
		this.closingDelegator.close();
	}

	/**
	 * Performs the real PipedInputStream close; the delegator holds this stream and can call it.
	 */
	public void closeParent() throws IOException {
		super.close();
	}
}
