/*
 * Resolves a segment request to a file in the transcoding folder and serves it as an MPEG
 * transport stream, with the file's current length as its size. Both methods resolve the file
 * through getSegmentFile, so they accept and reject the same paths. The resource id is only
 * carried into the description; version, quality and time range are ignored.
 */
package org.zensaria.delivery;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.regex.Pattern;

import org.zensaria.delivery.resource.transcode.AbstractTranscodingDeliveryEngine;
import org.zensaria.dlna.MediaFormatProfile;
import org.zensaria.profile.DeliveryQuality.QualityType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves an HLS segment file from the transcoding folder. The path after "/resource/" has the
 * form "{id}/SEGMENT/{folder}/segmentNNNNN.ts", possibly followed by a query.
 */
public class SegmentRetrievalStrategy implements ResourceRetrievalStrategy {
	private static final Logger log = LoggerFactory.getLogger(SegmentRetrievalStrategy.class);

	private static final String SEGMENT_MIME_TYPE = "video/MP2T";
	/**
	 * Only names the transcoder creates are accepted, so no path can leave the transcoding folder.
	 */
	private static final Pattern FOLDER_PATTERN = Pattern.compile("transcoding-temp-[\\w.-]+\\." + AbstractTranscodingDeliveryEngine.TRANSCODED_FILE_EXTENSION);
	private static final Pattern SEGMENT_PATTERN = Pattern.compile("segment\\d{5}\\.ts");

	@Override
	public DeliveryContainer retrieveResource(Long resourceId, MediaFormatProfile selectedVersion, QualityType selectedQuality, String path, Double timeOffsetInSeconds,
			Double durationInSeconds, Client client, boolean markAsRead) throws FileNotFoundException, IOException {
		File segmentFile = getSegmentFile(path);
		// The opened file stream is handed to the container, which delivers it with a description
		// built from the same file.
		return new StreamDeliveryContainer(new FileInputStream(segmentFile), new SegmentInfo(resourceId, Long.valueOf(segmentFile.length()), SEGMENT_MIME_TYPE));
	}

	@Override
	public ResourceInfo retrieveResourceInfo(Long resourceId, MediaFormatProfile selectedVersion, QualityType selectedQuality, String path, Client client)
			throws FileNotFoundException {
		File segmentFile = getSegmentFile(path);
		return new SegmentInfo(resourceId, Long.valueOf(segmentFile.length()), SEGMENT_MIME_TYPE);
	}

	private File getSegmentFile(String path) throws FileNotFoundException {
		// Everything from the first '?' is dropped before splitting, and only the last two fields
		// are checked, so the id and type fields play no part. For example,
		// "5/SEGMENT/transcoding-temp-a1.{extension}/segment00042.ts?t=1" yields the folder
		// "transcoding-temp-a1.{extension}" and the file "segment00042.ts". A file named
		// "segment42.ts" fails the five-digit pattern.
		String[] fields = path.replaceFirst("\\?.*$", "").split("/");
		if (fields.length >= 2 && FOLDER_PATTERN.matcher(fields[fields.length - 2]).matches() && SEGMENT_PATTERN.matcher(fields[fields.length - 1]).matches()) {
			File segmentFile = new File(new File(AbstractTranscodingDeliveryEngine.getTranscodingFolder(), fields[fields.length - 2]), fields[fields.length - 1]);
			if (segmentFile.exists()) {
				log.debug(String.format("Retrieving segment %s", segmentFile));
				return segmentFile;
			}
		}
		// A malformed path and a missing file both end here, and the delivery processor answers
		// both with 404.
		throw new FileNotFoundException(String.format("Segment %s cannot be found", path));
	}
}
