/*
 * Wraps a live playlist reader so that every stream opened on the same manifest file shares one
 * TimeoutStreamDelegator, kept in a static map keyed by that file. Each read first reports
 * activity to the shared delegator and then reads from the parent reader. close only forwards to
 * the delegator, while closeParent really closes the parent reader and drops the map entry, so the
 * next stream on that file gets a new delegator. The delegator is built around whichever stream
 * first reached getClosingDelegator for that file.
 */
package org.zensaria.delivery.resource.transcode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.zensaria.delivery.Client;
import org.zensaria.delivery.ClosableStreamDelegator;
import org.zensaria.delivery.DeliveryListener;
import org.zensaria.delivery.ResourceURLGenerator;
import org.zensaria.delivery.TimeoutStreamDelegator;
import org.zensaria.external.ProcessListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * A special version of {@link ManifestTranscodeInputStream} used with live streaming of transcoded items
 * </p>
 * Supports also all necessary adjustments to work with multiple clients at the same time
 */
public class LiveManifestTranscodeInputStream extends ManifestTranscodeInputStream implements ClosableStreamDelegator {

	private final static Logger log = LoggerFactory.getLogger(LiveManifestTranscodeInputStream.class);
	/**
	 * Shared with every other instance opened on the same manifest file, so it is not owned by
	 * this instance alone.
	 */
	private final TimeoutStreamDelegator closingDelegator;
	/*
	 * For each playlist on server there must be only one ClosingDelegator instance. For that there is the statically managed shared map
	 */
	private final static Map<File, TimeoutStreamDelegator> delegators;
	private final File manifestFile;
	static {
		// The synchronized map only guards single calls; the check-then-put in getClosingDelegator
		// is protected by the class lock instead.
		delegators = Collections.synchronizedMap(new HashMap<File, TimeoutStreamDelegator>());
	}

	public LiveManifestTranscodeInputStream(ProcessListener processListener, File file, Client client, ResourceURLGenerator urlGenerator, Long resourceId, DeliveryListener deliveryListener, boolean forceClosing, LiveSegmentBasedTranscodingDeliveryStrategy.SegmentRemover segmentRemover)
			throws FileNotFoundException {
		super(file, client, urlGenerator, resourceId, true, segmentRemover);
		this.manifestFile = file;
		// Runs after the parent reader is opened, so if super throws, no delegator is registered
		// for the file.
		this.closingDelegator = getClosingDelegator(this, processListener, file, client, deliveryListener, forceClosing);
	}

	@Override
	public synchronized int read() throws IOException {
		// Activity is reported on every call, even one that then returns -1 at the end of the
		// playlist.
		closingDelegator.onRead();
		return super.read();
	}

	@Override
	public synchronized int read(byte[] b, int off, int len) throws IOException {
		closingDelegator.onRead();
		return super.read(b, off, len);
	}

	@Override
	public synchronized void close() throws IOException {
		// The parent reader is not closed here; it is released only through closeParent.
		closingDelegator.close();
	}

	@Override
	public void closeParent() throws IOException {
		super.close();
		// Same monitor as the static synchronized getClosingDelegator, so a removal cannot
		// interleave with a lookup-and-create for the same file.
		synchronized (LiveManifestTranscodeInputStream.class) {
			delegators.remove(manifestFile);
		}
	}

	private static synchronized TimeoutStreamDelegator getClosingDelegator(InputStream is, ProcessListener processListener, File manifestFile, Client client, DeliveryListener deliveryListener, boolean forceClosing) {
		// Check and get run under the class lock, so two streams opened at once on one file
		// receive the same delegator.
		if (delegators.containsKey(manifestFile)) {
			log.debug(String.format("Using existing TimeoutStreamDelegator for file %s", manifestFile.getPath()));
			return delegators.get(manifestFile);
		} else {
			log.debug(String.format("Creating new TimeoutStreamDelegator for file %s", manifestFile.getPath()));
			TimeoutStreamDelegator closingDelegator = new TimeoutStreamDelegator(is, processListener, client, deliveryListener, forceClosing);
			delegators.put(manifestFile, closingDelegator);
			return closingDelegator;
		}
	}
}
