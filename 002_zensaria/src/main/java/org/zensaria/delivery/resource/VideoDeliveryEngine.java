/*
 * Lists the DLNA versions of a video, both its own formats and the transcoded ones. For each
 * quality it picks the transcoding definition that applies, falling back to one when subtitles are
 * to be burnt in. A transcoded version's format is resolved from the target container, the codecs
 * and the size that FFMPEGWrapper.getResizeDefinition computes, so what is advertised agrees with
 * what FFmpeg produces. When asked to, getMatchingTranscodingDefinitions stores the hard-subs file
 * in the video's delivery context. FFMPEGWrapper reads it from there when it builds the command
 * line.
 */
package org.zensaria.delivery.resource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.zensaria.config.Configuration;
import org.zensaria.delivery.VideoMediaInfo;
import org.zensaria.delivery.resource.transcode.AbstractTranscodingDeliveryEngine;
import org.zensaria.delivery.resource.transcode.TranscodingConfiguration;
import org.zensaria.delivery.resource.transcode.TranscodingDefinition;
import org.zensaria.delivery.resource.transcode.VideoTranscodingDefinition;
import org.zensaria.delivery.resource.transcode.VideoTranscodingMatch;
import org.zensaria.delivery.subtitles.SubtitlesService;
import org.zensaria.dlna.AudioCodec;
import org.zensaria.dlna.MediaFormatProfile;
import org.zensaria.dlna.MediaFormatProfileResolver;
import org.zensaria.dlna.UnsupportedDLNAMediaFileFormatException;
import org.zensaria.dlna.VideoCodec;
import org.zensaria.external.FFMPEGWrapper;
import org.zensaria.external.ResizeDefinition;
import org.zensaria.library.entities.Video;
import org.zensaria.library.local.metadata.TransportStreamTimestamp;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.profile.DeliveryQuality.QualityType;
import org.zensaria.profile.Profile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Delivery engine for videos
 */
public class VideoDeliveryEngine extends AbstractTranscodingDeliveryEngine<VideoMediaInfo, Video> {
	private static final Logger log = LoggerFactory.getLogger(VideoDeliveryEngine.class);

	private static VideoDeliveryEngine instance;

	private VideoDeliveryEngine() {
	}

	/**
	 * Lazy and synchronized, so concurrent first calls create only one engine.
	 */
	public static synchronized VideoDeliveryEngine getInstance() {
		if (instance == null) {
			instance = new VideoDeliveryEngine();
		}
		return instance;
	}

	/**
	 * Every DLNA format the video may be in
	 */
	@Override
	protected LinkedHashMap<QualityType, List<VideoMediaInfo>> retrieveOriginalMediaInfo(Video video, Profile rendererProfile) throws UnsupportedDLNAMediaFileFormatException {
		List<VideoMediaInfo> mediaInfos = new ArrayList<VideoMediaInfo>();
		// One version per format the resolver returns, each with the file's own size, bitrate and
		// duration.
		for (MediaFormatProfile format : MediaFormatProfileResolver.resolve(video)) {
			mediaInfos.add(new VideoMediaInfo(video.getId(), format, video.getFileSize(), video.getWidth(), video.getHeight(), video.getBitrate(), false, video.isLive(),
					video.getDuration(), rendererProfile.getMimeType(format), QualityType.ORIGINAL));
		}
		LinkedHashMap<QualityType, List<VideoMediaInfo>> result = new LinkedHashMap<QualityType, List<VideoMediaInfo>>();
		result.put(QualityType.ORIGINAL, mediaInfos);
		return result;
	}

	/**
	 * The target format is resolved from the target container and codecs (the video's own where
	 * the definition copies a stream) and from the size FFmpeg scales the video to.
	 */
	@Override
	protected LinkedHashMap<QualityType, List<VideoMediaInfo>> retrieveTranscodedMediaInfo(Video video, Profile rendererProfile, Long fileSize)
			throws UnsupportedDLNAMediaFileFormatException {
		LinkedHashMap<QualityType, List<VideoMediaInfo>> result = new LinkedHashMap<QualityType, List<VideoMediaInfo>>();
		// prepareHardSubs is false here, because listing versions must not store a subtitles file
		// in the delivery context.
		for (Map.Entry<QualityType, TranscodingDefinition> entry : getMatchingTranscodingDefinitions(video, rendererProfile, false).entrySet()) {
			VideoTranscodingDefinition trDef = (VideoTranscodingDefinition) entry.getValue();
			// A definition without a codec copies that stream, so the video's own codec decides
			// the format.
			VideoCodec videoCodec = trDef.getTargetVideoCodec() != null ? trDef.getTargetVideoCodec() : video.getVideoCodec();
			AudioCodec audioCodec = trDef.getTargetAudioCodec() != null ? trDef.getTargetAudioCodec() : video.getAudioCodec();
			Integer width = video.getWidth();
			Integer height = video.getHeight();
			// With an unknown size the resize cannot be computed, because getResizeDefinition
			// unboxes both values. The format is then resolved with null dimensions.
			if (width != null && height != null) {
				ResizeDefinition resizeDefinition = FFMPEGWrapper.getResizeDefinition(video, trDef);
				width = resizeDefinition.width;
				height = resizeDefinition.height;
			}
			// Only the first resolved format is used for a transcoded version.
			MediaFormatProfile format = MediaFormatProfileResolver.resolveVideoFormat(video.getFileName(), trDef.getTargetContainer(), videoCodec, audioCodec, width,
					height, null, TransportStreamTimestamp.NONE).get(0);
			List<VideoMediaInfo> mediaInfos = new ArrayList<VideoMediaInfo>();
			// The bitrate is null because the output bitrate is not known before transcoding. The
			// quality is the key of the definition.
			mediaInfos.add(new VideoMediaInfo(video.getId(), format, fileSize, width, height, null, true, video.isLive(), video.getDuration(), rendererProfile
					.getMimeType(format), entry.getKey()));
			result.put(entry.getKey(), mediaInfos);
		}
		return result;
	}

	/**
	 * The first video definition of each quality whose match accepts the video. When subtitles are
	 * to be burnt in, a quality without a matching definition uses its first video definition.
	 */
	@Override
	protected Map<QualityType, TranscodingDefinition> getMatchingTranscodingDefinitions(Video video, Profile rendererProfile, boolean prepareHardSubs) {
		// Computed once for all qualities. It also fetches the hard subs, which happen again in
		// the prepare step below.
		boolean hardSubs = hardSubsTranscodingConfigured(video, rendererProfile);
		Map<QualityType, TranscodingDefinition> result = new LinkedHashMap<QualityType, TranscodingDefinition>();
		for (Map.Entry<QualityType, TranscodingConfiguration> entry : getTranscodingConfigurations(video, rendererProfile).entrySet()) {
			List<TranscodingDefinition> trDefs = entry.getValue().getDefinitions(MediaFileType.VIDEO);
			for (TranscodingDefinition trDef : trDefs) {
				if (matches((VideoTranscodingDefinition) trDef, video)) {
					result.put(entry.getKey(), trDef);
					break;
				}
			}
			// With hard subs configured, a quality whose definitions all fail to match still gets
			// its first definition, provided it has any.
			if (!result.containsKey(entry.getKey()) && hardSubs && !trDefs.isEmpty()) {
				result.put(entry.getKey(), trDefs.get(0));
			}
		}
		// The subtitles file is stored only when some quality has a definition. FFMPEGWrapper
		// later reads it from the delivery context for the subtitles filter and the fontconfig
		// environment.
		if (prepareHardSubs && hardSubs && !result.isEmpty()) {
			try {
				video.getDeliveryContext().setHardsubsSubtitlesFile(SubtitlesService.getHardSubs(video, rendererProfile).getSubtitlesInOriginalFormat());
			} catch (IOException e) {
				// The failure is only logged and the definitions are still returned, so the video
				// is transcoded without a subtitles file in its context.
				log.warn(String.format("Cannot prepare subtitles of %s to burn in: %s", video.getFileName(), e.getMessage()));
			}
		}
		return result;
	}

	@Override
	protected boolean hardSubsTranscodingConfigured(Video video, Profile rendererProfile) {
		// All three must hold: hard subs enabled in the configuration, supported by the renderer
		// profile, and a hard-subs source found for the video.
		return Configuration.isHardSubsEnabled() && rendererProfile.getSubtitlesConfiguration().isHardSubsSupported()
				&& SubtitlesService.getHardSubs(video, rendererProfile) != null;
	}

	private boolean matches(VideoTranscodingDefinition trDef, Video video) {
		for (VideoTranscodingMatch match : trDef.getMatches()) {
			// The online content type takes part in matching too. Any one match of the definition
			// suffices, and a definition without matches accepts nothing.
			if (match.matches(video.getContainer(), video.getVideoCodec(), video.getAudioCodec(), getOnlineContentType(video))) {
				return true;
			}
		}
		return false;
	}
}
