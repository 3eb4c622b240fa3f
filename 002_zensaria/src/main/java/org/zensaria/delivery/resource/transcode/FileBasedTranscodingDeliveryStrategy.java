/*
 * Transcodes into a file in the shared transcoding folder and serves it while it grows or after it
 * is done. invokeTranscoder names the file after the job identifier, starts the transcoder on it
 * and waits for first output. createInputStream later checks the file and the job state, then
 * returns either a live stream registered with the job listener or a plain file stream with a
 * known size. The protected methods are the points a subclass can override to change stream types,
 * output layout and deletion.
 */
package org.zensaria.delivery.resource.transcode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.zensaria.delivery.Client;
import org.zensaria.delivery.DeliveryListener;
import org.zensaria.library.entities.MediaItem;
import org.zensaria.util.ThreadUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * General strategy that transcodes the file into the temporary folder and lets the client download it via progressive download
 */
public class FileBasedTranscodingDeliveryStrategy extends AbstractTranscodingDeliveryStrategy implements TranscodingDeliveryStrategy<File> {
	private static final Logger log = LoggerFactory.getLogger(FileBasedTranscodingDeliveryStrategy.class);


	@Override
	public StreamDescriptor createInputStream(TranscodingJobListener jobListener, Long resourceId, TranscodingDefinition trDef, Client client, DeliveryListener deliveryListener) throws IOException {
		File transcodedFile = jobListener.getTranscodedFile();

		// A missing file fails here, and the engine then releases the job.
		if (!transcodedFile.exists()) {
			throw new IOException(String.format("Transcoded file '%s' cannot be found, FFmpeg execution probably failed", new Object[] { transcodedFile.getPath() }));
		}
		// Only a finished, unsuccessful job is rejected; a running job passes even if it fails
		// later.
		if (jobListener.isFinished() && !jobListener.isSuccessful()) {
			throw new IOException("FFmpeg execution failed");
		}
		// The file is removed when the JVM exits at the latest.
		markTranscodedFileForDeletion(transcodedFile);

		StreamDescriptor stream = null;
		// For a running job, the stream is registered with the listener so the job can reach it.
		// Its size is null because the file is still growing.
		if (!jobListener.isFinished()) {
			log.debug("Sending transcoding stream");
			// forceClosing is true when streams are not kept open; this default implementation
			// ignores it and the other extra arguments.
			TranscodeInputStream fis = createStreamForTranscodedFile(transcodedFile, jobListener, resourceId, client, deliveryListener, !trDef.getTranscodingConfiguration().isKeepStreamOpen());
			jobListener.addStream(fis);
			stream = new StreamDescriptor((InputStream) fis, null);
		} else {
			log.debug(String.format("Transcoded file '%s' is complete, sending simple stream", new Object[] { transcodedFile }));
			InputStream fis = createStreamForFinishedFile(transcodedFile, jobListener, resourceId, client, deliveryListener, !trDef.getTranscodingConfiguration().isKeepStreamOpen());
			// A finished file's size is its current length.
			stream = new StreamDescriptor(fis, getFileSizeForFinishedFile(transcodedFile));
		}
		return stream;
	}

	@Override
	public TranscodingJobListener invokeTranscoder(String transcodingIdentifier, MediaItem mediaItem, Double timeOffsetInSeconds, Double durationInSeconds, TranscodingDefinition trDef, Client client, DeliveryListener deliveryListener) throws IOException {
		File transcodedFile = prepareTranscodedOutput(transcodingIdentifier);
		TranscodingJobListener jobListener = new TranscodingJobListener(transcodingIdentifier, isSegmentedOutput());
		jobListener.setTranscodedFile(transcodedFile);

		invokeTranscoder(mediaItem, timeOffsetInSeconds, durationInSeconds, jobListener.getTranscodedFile(), trDef, jobListener);

		int retries = 0;
		// Local items wait up to 20 × 500 ms, about 10 s, and online items up to 50 × 500 ms,
		// about 25 s.
		int maxRetries = mediaItem.isLocalMedia() ? 20 : 50;
		// Stops as soon as the file has any bytes. After the last retry the listener is returned
		// even if the file is still missing or empty; createInputStream then reports the missing
		// file.
		while ((!transcodedFile.exists() || transcodedFile.length() == 0L) && retries++ < maxRetries) {
			ThreadUtils.currentThreadSleep(500);
		}
		return jobListener;
	}

	protected Long getFileSizeForFinishedFile(File transcodedFile) {
		return Long.valueOf(transcodedFile.length());
	}


	protected TranscodeInputStream createStreamForTranscodedFile(File transcodedFile, TranscodingJobListener jobListener, Long resourceId, Client client, DeliveryListener deliveryListener, boolean forceClosing) throws FileNotFoundException {
		return new TranscodedMediaInputStream(transcodedFile, client);
	}


	protected InputStream createStreamForFinishedFile(File transcodedFile, TranscodingJobListener jobListener, Long resourceId, Client client, DeliveryListener deliveryListener, boolean forceClosing) throws FileNotFoundException {
		return new FileInputStream(transcodedFile);
	}


	protected boolean isSegmentedOutput() {
		return false;
	}


	protected File prepareTranscodedOutput(String transcodingIdentifier) throws IOException {
		File transcodingFolder = prepareTranscodingFolder();
		return new File(transcodingFolder, transcodingIdentifier);
	}

	protected void markTranscodedFileForDeletion(File transcodedFile) {
		transcodedFile.deleteOnExit();
	}

	/**
	 * An existing folder is accepted as is; a failed mkdirs becomes an IOException.
	 */
	protected File createFolder(File folder) throws IOException {
		if (!folder.exists()) {
			boolean created = folder.mkdirs();
			if (!created) {
				throw new IOException(String.format("Cannot create transcoding folder: %s", new Object[] { folder.getAbsolutePath() }));
			}
		}
		return folder;
	}

	private File prepareTranscodingFolder() throws IOException {
		File transcodingFolder = AbstractTranscodingDeliveryEngine.getTranscodingFolder();
		return createFolder(transcodingFolder);
	}
}
