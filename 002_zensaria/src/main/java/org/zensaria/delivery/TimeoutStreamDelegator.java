package org.zensaria.delivery;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.zensaria.external.ProcessListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps a live transcoded stream open when its client closes it, so a renderer that reconnects
 * keeps reading the same transcoding job. The stream is closed for real, its transcoder stopped and
 * the delivery completed only after no read has come for {@link #CLOSING_TIMEOUT_MILLIS}. With
 * forceClosing this happens as soon as the stream is closed.
 */
public class TimeoutStreamDelegator {
	private static final Logger log = LoggerFactory.getLogger(TimeoutStreamDelegator.class);

	/**
	 * Longer than the time a renderer waits between reloads of a live playlist.
	 */
	private static final long CLOSING_TIMEOUT_MILLIS = 30000;

	/**
	 * One daemon thread runs the closing of all delegators.
	 */
	private static final Timer timer = new Timer("TimeoutStreamDelegator", true);

	private final InputStream stream;
	private final ProcessListener processListener;
	private final Client client;
	private final DeliveryListener deliveryListener;
	private final boolean forceClosing;
	private TimerTask closingTask;

	/**
	 * @param stream
	 *            the stream to close, a {@link ClosableStreamDelegator}
	 */
	public TimeoutStreamDelegator(InputStream stream, ProcessListener processListener, Client client, DeliveryListener deliveryListener, boolean forceClosing) {
		this.stream = stream;
		this.processListener = processListener;
		this.client = client;
		this.deliveryListener = deliveryListener;
		this.forceClosing = forceClosing;
	}

	/**
	 * A read cancels a pending closing.
	 */
	public synchronized void onRead() {
		if (closingTask != null) {
			closingTask.cancel();
			closingTask = null;
		}
	}

	/**
	 * The closing runs outside the lock, since the stream's own reads take the stream's lock
	 * before this one.
	 */
	public void close() throws IOException {
		if (forceClosing) {
			closeStream();
			return;
		}
		synchronized (this) {
			if (closingTask == null) {
				log.debug(String.format("Stream of client %s closed, it will be released if not read within %s ms", client, CLOSING_TIMEOUT_MILLIS));
				closingTask = new TimerTask() {

					@Override
					public void run() {
						synchronized (TimeoutStreamDelegator.this) {
							if (closingTask != this) {
								return;
							}
							closingTask = null;
						}
						try {
							closeStream();
						} catch (IOException e) {
							log.debug(String.format("Cannot close stream: %s", e.getMessage()));
						}
					}
				};
				timer.schedule(closingTask, CLOSING_TIMEOUT_MILLIS);
			}
		}
	}

	private void closeStream() throws IOException {
		log.debug(String.format("Closing stream of client %s", client));
		((ClosableStreamDelegator) stream).closeParent();
		processListener.releaseResources();
		deliveryListener.deliveryComplete(client);
	}
}
