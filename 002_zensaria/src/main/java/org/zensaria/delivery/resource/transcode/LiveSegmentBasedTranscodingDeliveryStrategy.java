/*
 * Replaces the segment strategy's playlist streams with live ones and provides cleanup of old
 * segment files. Each stream gets a SegmentRemover for the folder that holds the playlist. When
 * asked, the remover starts a background thread that deletes each file in that folder whose name
 * carries a five-digit segment number below the given one. segmentPattern is also used by the
 * manifest modifier to find the first segment listed in a playlist.
 */
package org.zensaria.delivery.resource.transcode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.zensaria.delivery.Client;
import org.zensaria.delivery.DeliveryListener;
import org.zensaria.util.FileUtils;
import org.zensaria.util.ZensariaThreadFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * A special version of {@link SegmentBasedTranscodingDeliveryStrategy} used for live streaming of transcoded media items
 * </p>
 * The difference is in definition of {@link TranscodeInputStream} class
 */
public class LiveSegmentBasedTranscodingDeliveryStrategy extends SegmentBasedTranscodingDeliveryStrategy {

	/**
	 * Group 1 captures the five digits, e.g. "segment00042.ts" yields "00042", which is parsed to
	 * 42.
	 */
	public final static Pattern segmentPattern = Pattern.compile("segment(\\d{5}).ts", Pattern.MULTILINE);

	@Override
	protected TranscodeInputStream createStreamForTranscodedFile(File transcodedFile, TranscodingJobListener jobListener, Long resourceId, Client client, DeliveryListener deliveryListener,
			boolean forceClosing) throws FileNotFoundException {
		// Streams for both running and finished transcodes are live streams; the remover targets
		// the playlist's parent folder.
		return new LiveManifestTranscodeInputStream(jobListener, transcodedFile, client, urlGenerator, resourceId, deliveryListener, forceClosing, new SegmentRemover(transcodedFile.getParentFile()));
	}

	@Override
	protected InputStream createStreamForFinishedFile(File transcodedFile, TranscodingJobListener jobListener, Long resourceId, Client client, DeliveryListener deliveryListener, boolean forceClosing)
			throws FileNotFoundException {
		return new LiveManifestTranscodeInputStream(jobListener, transcodedFile, client, urlGenerator, resourceId, deliveryListener, forceClosing, new SegmentRemover(transcodedFile.getParentFile()));
	}

	static class SegmentRemover {

		private final File segmentsFolder;

		public SegmentRemover(File segmentsFolder) {
			this.segmentsFolder = segmentsFolder;
		}

		/**
		 * Returns at once; each call starts its own thread, so the lock only serialises thread
		 * creation, and several workers may scan the same folder at the same time.
		 */
		public synchronized void removeSegments(Integer firstUsedSegmentNumber) {
			ZensariaThreadFactory.getInstance().newThread(new SegmentRemoverWorker(segmentsFolder, firstUsedSegmentNumber)).start();
		}

	}

	private static class SegmentRemoverWorker implements Runnable {

		private final static Logger log = LoggerFactory.getLogger(SegmentRemoverWorker.class);

		private final File segmentsFolder;
		private final Integer firstUsedSegmentNumber;

		public SegmentRemoverWorker(File segmentsFolder, Integer firstUsedSegmentNumber) {
			this.segmentsFolder = segmentsFolder;
			this.firstUsedSegmentNumber = firstUsedSegmentNumber;
		}

		@Override
		public void run() {
			// A missing folder or a plain file means nothing is deleted; listFiles is not reached
			// in that case.
			if (segmentsFolder.exists() && segmentsFolder.isDirectory()) {
				File[] segmentsToRemove = segmentsFolder.listFiles(new FilenameFilter() {

					@Override
					public boolean accept(File dir, String name) {
						Matcher matcher = segmentPattern.matcher(name);
						// find searches anywhere in the name. Example: with firstUsedSegmentNumber
						// 42, segment00041.ts is removed and segment00042.ts is kept.
						if (matcher.find() && matcher.groupCount() == 1) {
							if (new Integer(matcher.group(1)) < firstUsedSegmentNumber) {
								return true;
							}
						}
						return false;
					}
				});
				for (File segmentFile : segmentsToRemove) {
					// A failed delete is silent; the file still matches, so a later worker may
					// pick it up again.
					boolean deleted = FileUtils.deleteFileOrFolder(segmentFile);
					if (deleted) {
						log.debug(String.format("Removed segment file: %s", segmentFile.getPath()));
					}
				}
			}
		}

	}
}
