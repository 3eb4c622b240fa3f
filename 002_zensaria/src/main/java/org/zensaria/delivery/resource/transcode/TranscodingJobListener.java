package org.zensaria.delivery.resource.transcode;

import java.io.File;
import java.io.IOException;
import java.io.PipedInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.zensaria.delivery.Client;
import org.zensaria.delivery.ClosableStreamDelegator;
import org.zensaria.external.ProcessListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Follows one FFmpeg transcoding job: its output (file or pipe), the streams reading it and the
 * progress of the transcoding.
 */
public class TranscodingJobListener extends ProcessListener {
	private static final Logger log = LoggerFactory.getLogger(TranscodingJobListener.class);

	/**
	 * FFmpeg progress line, e.g. "frame= 250 fps=25 q=-1.0 size= 1234kB time=00:01:23.45
	 * bitrate=1193.2kbits/s speed=2x". Newer FFmpeg prints KiB instead of kB. Lines with N/A
	 * values do not match.
	 */
	private static final Pattern PROGRESS_PATTERN = Pattern.compile("size=\\s*(\\d+)[kK]i?B\\s+time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)\\s+bitrate=\\s*(\\d+(?:\\.\\d+)?)kbits/s");

	private final String transcodingIdentifier;
	/**
	 * Segmented output has no single file whose size the progress lines could describe.
	 */
	private final boolean segmented;
	private File transcodedFile;
	private PipedInputStream transcodedStream;
	private final List<TranscodeInputStream> streams = new ArrayList<TranscodeInputStream>();
	private boolean successful = false;
	/**
	 * Seconds of transcoded output mapped to the output size at that time.
	 */
	private final TreeMap<Double, ProgressData> filesizeMap = new TreeMap<Double, ProgressData>();

	public TranscodingJobListener(String transcodingIdentifier, boolean segmented) {
		this.transcodingIdentifier = transcodingIdentifier;
		this.segmented = segmented;
	}

	public String getTranscodingIdentifier() {
		return transcodingIdentifier;
	}

	public File getTranscodedFile() {
		return transcodedFile;
	}

	public void setTranscodedFile(File transcodedFile) {
		this.transcodedFile = transcodedFile;
	}

	public PipedInputStream getTranscodedStream() {
		return transcodedStream;
	}

	public void setTranscodedStream(PipedInputStream transcodedStream) {
		this.transcodedStream = transcodedStream;
	}

	/**
	 * Registers a stream reading the transcoded output. A stream added after the job has ended is
	 * told so at once.
	 */
	public synchronized void addStream(TranscodeInputStream stream) {
		streams.add(stream);
		if (finished) {
			stream.setTranscodeFinished(true);
		}
	}

	/**
	 * Closes the streams of the client only; the job goes on for other clients.
	 */
	public synchronized void closeStream(Client client) {
		List<TranscodeInputStream> clientStreams = new ArrayList<TranscodeInputStream>();
		for (TranscodeInputStream stream : streams) {
			if (client.equals(stream.getClient())) {
				clientStreams.add(stream);
			}
		}
		for (TranscodeInputStream stream : clientStreams) {
			closeStream(stream);
			streams.remove(stream);
		}
	}

	public boolean isSuccessful() {
		return successful;
	}

	/**
	 * A copy, as the map grows while FFmpeg runs.
	 */
	public synchronized TreeMap<Double, ProgressData> getFilesizeMap() {
		return new TreeMap<Double, ProgressData>(filesizeMap);
	}

	@Override
	public void outputUpdated(String output) {
		if (segmented) {
			return;
		}
		Matcher matcher = PROGRESS_PATTERN.matcher(output);
		if (matcher.find()) {
			Double seconds = Double.valueOf(Integer.parseInt(matcher.group(2)) * 3600 + Integer.parseInt(matcher.group(3)) * 60 + Double.parseDouble(matcher.group(4)));
			ProgressData progress = new ProgressData(Long.valueOf(matcher.group(1)), Float.valueOf(matcher.group(5)));
			synchronized (this) {
				filesizeMap.put(seconds, progress);
			}
		}
	}

	@Override
	public synchronized void processEnded(boolean successful) {
		log.debug(String.format("Transcoding job %s ended (successful: %s)", transcodingIdentifier, successful));
		this.finished = true;
		this.successful = successful;
		for (TranscodeInputStream stream : streams) {
			stream.setTranscodeFinished(true);
		}
	}

	/**
	 * Stops FFmpeg if it still runs and closes every stream of the job, the pipe included.
	 */
	@Override
	public synchronized void releaseResources() {
		log.debug(String.format("Releasing resources of transcoding job %s", transcodingIdentifier));
		if (getExecutor() != null && !finished) {
			getExecutor().stopProcess(false);
		}
		for (TranscodeInputStream stream : streams) {
			closeStream(stream);
		}
		streams.clear();
		if (transcodedStream != null) {
			try {
				((ClosableStreamDelegator) transcodedStream).closeParent();
			} catch (IOException e) {
				log.debug(String.format("Cannot close transcoded stream: %s", e.getMessage()));
			}
		}
	}

	/**
	 * Streams that only hand the closing to a delegator are closed for real.
	 */
	private void closeStream(TranscodeInputStream stream) {
		try {
			if (stream instanceof ClosableStreamDelegator) {
				((ClosableStreamDelegator) stream).closeParent();
			} else {
				stream.close();
			}
		} catch (IOException e) {
			log.debug(String.format("Cannot close transcoded stream: %s", e.getMessage()));
		}
	}

	/**
	 * Progress of the transcoding at one point in time
	 */
	public static class ProgressData {
		private Long fileSize;
		private Float bitrate;

		/**
		 * @param fileSize
		 *            output size in kB
		 * @param bitrate
		 *            in kbit/s
		 */
		public ProgressData(Long fileSize, Float bitrate) {
			this.fileSize = fileSize;
			this.bitrate = bitrate;
		}

		/**
		 * Output size in kB
		 */
		public Long getFileSize() {
			return fileSize;
		}

		/**
		 * Bitrate in kbit/s
		 */
		public Float getBitrate() {
			return bitrate;
		}
	}
}
