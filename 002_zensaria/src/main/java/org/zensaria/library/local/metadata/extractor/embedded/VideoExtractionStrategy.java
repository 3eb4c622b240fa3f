package org.zensaria.library.local.metadata.extractor.embedded;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.zensaria.config.Configuration;
import org.zensaria.delivery.DeliveryContext;
import org.zensaria.dlna.VideoContainer;
import org.zensaria.external.FFMPEGWrapper;
import org.zensaria.library.local.metadata.ImageDescriptor;
import org.zensaria.library.local.metadata.TransportStreamTimestamp;
import org.zensaria.library.local.metadata.VideoMetadata;
import org.zensaria.library.local.metadata.extractor.InvalidMediaFormatException;
import org.zensaria.library.metadata.FFmpegMetadataRetriever;
import org.zensaria.util.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fills VideoMetadata from what ffmpeg reports about a file (through FFmpegMetadataRetriever). It also adds
 * the MPEG-2 TS timestamp type and a thumbnail.
 */
public class VideoExtractionStrategy {
	private static final Logger log = LoggerFactory.getLogger(VideoExtractionStrategy.class);

	public void extractMetadata(VideoMetadata metadata, File f) throws IOException, InvalidMediaFormatException {
		log.debug(String.format("Extracting metadata of video file: %s", f.getAbsolutePath()));
		// Container, codecs, streams, fps and the H.264 profile/level are read by FFmpegMetadataRetriever,
		// which also throws before the steps below when the file can't be used.
		FFmpegMetadataRetriever.retrieveMetadata(metadata, FileUtils.getProperFilePath(f), DeliveryContext.local());

		setupTimestampForMPEG2TS(metadata, f);

		if (Configuration.isGenerateLocalThumbnailForVideos()) {
			// Runs after the retriever because the duration it passes comes from there.
			byte[] thumbnailImage = FFMPEGWrapper.readVideoThumbnail(f, metadata.getDuration());
			if ((thumbnailImage != null) && (thumbnailImage.length > 0)) {
				ImageDescriptor imageDesc = new ImageDescriptor(thumbnailImage, "image/jpeg");
				metadata.setCoverImage(imageDesc);
			}
		}
	}

	protected void setupTimestampForMPEG2TS(VideoMetadata metadata, File f) throws IOException {
		TransportStreamTimestamp ts = null;
		if (metadata.getContainer() == VideoContainer.MPEG2TS) {
			RandomAccessFile raf = null;
			try {
				raf = new RandomAccessFile(f, "r");
				// 197 bytes is enough to see a sync byte at 0 (plain packets) or at 4 and 196
				// (192-byte packets with a 4-byte timestamp prefix).
				byte[] packetBuffer = new byte[192 + 5];
				raf.read(packetBuffer);
				if (packetBuffer[0] == (byte) 0x47) {
					ts = TransportStreamTimestamp.NONE;
				} else if ((packetBuffer[4] == (byte) 0x47) && (packetBuffer[196] == (byte) 0x47)) {
					// A 4-byte prefix that is all zeros counts as a ZERO timestamp.
					if ((packetBuffer[0] == 0) && (packetBuffer[1] == 0) && (packetBuffer[2] == 0) && (packetBuffer[3] == 0)) {
						ts = TransportStreamTimestamp.ZERO;
						log.debug("Found ZERO value timestamp in the transport stream");
					} else {
						ts = TransportStreamTimestamp.VALID;
						log.debug("Found VALID value timestamp in the transport stream");
					}
				} else {
					log.warn("Cannot find a valid timestamp in the transport stream packet, setting it to NONE");
					ts = TransportStreamTimestamp.NONE;
				}
			} finally {
				if (raf != null) {
					raf.close();
				}
			}
		}
		// Containers other than MPEG2TS get a null timestamp type.
		metadata.setTimestampType(ts);
	}
}
