/*
 * Serves the soft subtitles of a video, which SubtitlesService looks up by the video's id for the
 * client's renderer profile. When subtitles are disabled in the configuration or none exist, both
 * methods throw FileNotFoundException. The MIME type sent comes from the renderer profile's
 * subtitles configuration, not from the file.
 */
package org.zensaria.delivery;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.zensaria.config.Configuration;
import org.zensaria.delivery.subtitles.SubtitlesInfo;
import org.zensaria.delivery.subtitles.SubtitlesReader;
import org.zensaria.delivery.subtitles.SubtitlesService;
import org.zensaria.dlna.MediaFormatProfile;
import org.zensaria.dlna.SubtitleCodec;
import org.zensaria.profile.DeliveryQuality.QualityType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves the soft subtitles of a video as SRT. Subtitles in another format are converted, and count
 * as transcoded.
 */
public class SubtitlesRetrievalStrategy implements ResourceRetrievalStrategy {
	private static final Logger log = LoggerFactory.getLogger(SubtitlesRetrievalStrategy.class);

	@Override
	public DeliveryContainer retrieveResource(Long videoId, MediaFormatProfile selectedVersion, QualityType selectedQuality, String path, Double timeOffsetInSeconds,
			Double durationInSeconds, Client client, boolean markAsRead) throws FileNotFoundException, IOException {
		// Path, version, quality and time range are ignored; the resource id is the video's id.
		log.debug(String.format("Retrieving subtitles of video with id %s", videoId));
		// The whole SRT text is held in memory, so the array length gives the exact size even when
		// the subtitles were converted.
		SubtitlesReader reader = getSubtitlesReader(videoId, client);
		byte[] subtitles = reader.getSubtitlesAsSRT();
		return new StreamDeliveryContainer(new ByteArrayInputStream(subtitles), new SubtitlesInfo(videoId, Long.valueOf(subtitles.length),
				reader.getSubtitleCodec() != SubtitleCodec.SRT, client.getRendererProfile().getSubtitlesConfiguration().getSoftSubsMimeType()));
	}

	/**
	 * The size is known only for subtitles that need no conversion.
	 */
	@Override
	public ResourceInfo retrieveResourceInfo(Long videoId, MediaFormatProfile selectedVersion, QualityType selectedQuality, String path, Client client)
			throws FileNotFoundException {
		log.debug(String.format("Retrieving info of subtitles of video with id %s", videoId));
		SubtitlesReader reader = getSubtitlesReader(videoId, client);
		// The transcoded flag is derived from the codec in the same way as in retrieveResource, so
		// the description and the content agree.
		return new SubtitlesInfo(videoId, reader.getExpectedSubtitlesSize(), reader.getSubtitleCodec() != SubtitleCodec.SRT, client.getRendererProfile()
				.getSubtitlesConfiguration().getSoftSubsMimeType());
	}

	private SubtitlesReader getSubtitlesReader(Long videoId, Client client) throws FileNotFoundException {
		// The configuration switch is checked before any lookup, so disabled subtitles are
		// reported as missing and are not read.
		SubtitlesReader reader = Configuration.isSubtitlesEnabled() ? SubtitlesService.getSoftSubs(videoId, client.getRendererProfile()) : null;
		if (reader == null) {
			throw new FileNotFoundException(String.format("Subtitles for video %s cannot be found", videoId));
		}
		return reader;
	}
}
