/*
 * Supplies the track-specific parts of the delivery engine for music tracks: the one original
 * version, one transcoded version for each quality whose audio definitions accept the track, and
 * the choice of those definitions. Formats are resolved by MediaFormatProfileResolver, and MIME
 * types come from the renderer profile.
 */
package org.zensaria.delivery.resource;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.zensaria.delivery.AudioMediaInfo;
import org.zensaria.delivery.resource.transcode.AbstractTranscodingDeliveryEngine;
import org.zensaria.delivery.resource.transcode.AudioTranscodingDefinition;
import org.zensaria.delivery.resource.transcode.AudioTranscodingMatch;
import org.zensaria.delivery.resource.transcode.TranscodingConfiguration;
import org.zensaria.delivery.resource.transcode.TranscodingDefinition;
import org.zensaria.dlna.MediaFormatProfile;
import org.zensaria.dlna.MediaFormatProfileResolver;
import org.zensaria.dlna.UnsupportedDLNAMediaFileFormatException;
import org.zensaria.library.entities.MusicTrack;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.profile.DeliveryQuality.QualityType;
import org.zensaria.profile.Profile;

/**
 * Delivery engine for music tracks
 */
public class AudioDeliveryEngine extends AbstractTranscodingDeliveryEngine<AudioMediaInfo, MusicTrack> {

	/**
	 * Created on the first call of getInstance and shared by all callers; the constructor is
	 * private, so no other instance is made.
	 */
	private static AudioDeliveryEngine instance;

	private AudioDeliveryEngine() {
	}

	public static synchronized AudioDeliveryEngine getInstance() {
		if (instance == null) {
			instance = new AudioDeliveryEngine();
		}
		return instance;
	}

	@Override
	protected LinkedHashMap<QualityType, List<AudioMediaInfo>> retrieveOriginalMediaInfo(MusicTrack track, Profile rendererProfile)
			throws UnsupportedDLNAMediaFileFormatException {
		MediaFormatProfile format = MediaFormatProfileResolver.resolveAudioFormat(track.getFileName(), track.getContainer(), track.getBitrate(),
				track.getSampleFrequency(), track.getChannels());
		List<AudioMediaInfo> mediaInfos = new ArrayList<AudioMediaInfo>();
		// The single original version is keyed ORIGINAL. Its MIME type is null when the profile
		// does not list the format, and the base class uses that to leave the version out.
		mediaInfos.add(new AudioMediaInfo(track.getId(), format, track.getFileSize(), false, track.isLive(), track.getDuration(), rendererProfile.getMimeType(format),
				track.getChannels(), track.getSampleFrequency(), track.getBitrate(), QualityType.ORIGINAL));
		LinkedHashMap<QualityType, List<AudioMediaInfo>> result = new LinkedHashMap<QualityType, List<AudioMediaInfo>>();
		result.put(QualityType.ORIGINAL, mediaInfos);
		return result;
	}

	/**
	 * Bitrate and sample frequency come from the definition, or from the track when the definition
	 * has none or forces inheritance.
	 */
	@Override
	protected LinkedHashMap<QualityType, List<AudioMediaInfo>> retrieveTranscodedMediaInfo(MusicTrack track, Profile rendererProfile, Long fileSize)
			throws UnsupportedDLNAMediaFileFormatException {
		LinkedHashMap<QualityType, List<AudioMediaInfo>> result = new LinkedHashMap<QualityType, List<AudioMediaInfo>>();
		for (Map.Entry<QualityType, TranscodingDefinition> entry : getMatchingTranscodingDefinitions(track, rendererProfile, false).entrySet()) {
			AudioTranscodingDefinition trDef = (AudioTranscodingDefinition) entry.getValue();
			// Example: for a track at 320 and a definition bitrate of 192 the result is 192, but
			// it is 320 if the definition forces inheritance or has no bitrate. The same choice is
			// made for the sample frequency, while channels always come from the track.
			Integer bitrate = trDef.isForceInheritance() || trDef.getAudioBitrate() == null ? track.getBitrate() : trDef.getAudioBitrate();
			Integer sampleFrequency = trDef.isForceInheritance() || trDef.getAudioSamplerate() == null ? track.getSampleFrequency() : trDef.getAudioSamplerate();
			// The definition's target container replaces the track's, so the resolved format
			// describes the transcoded output.
			MediaFormatProfile format = MediaFormatProfileResolver.resolveAudioFormat(track.getFileName(), trDef.getTargetContainer(), bitrate, sampleFrequency,
					track.getChannels());
			List<AudioMediaInfo> mediaInfos = new ArrayList<AudioMediaInfo>();
			// Each quality gets exactly one version, marked transcoded, that keeps the track's
			// duration and live flag.
			mediaInfos.add(new AudioMediaInfo(track.getId(), format, fileSize, true, track.isLive(), track.getDuration(), rendererProfile.getMimeType(format), track
					.getChannels(), sampleFrequency, bitrate, entry.getKey()));
			result.put(entry.getKey(), mediaInfos);
		}
		return result;
	}

	/**
	 * The first audio definition of each quality whose match accepts the track
	 */
	@Override
	protected Map<QualityType, TranscodingDefinition> getMatchingTranscodingDefinitions(MusicTrack track, Profile rendererProfile, boolean prepareHardSubs) {
		Map<QualityType, TranscodingDefinition> result = new LinkedHashMap<QualityType, TranscodingDefinition>();
		for (Map.Entry<QualityType, TranscodingConfiguration> entry : getTranscodingConfigurations(track, rendererProfile).entrySet()) {
			// Definitions are tried in configuration order and the first accepted one wins. A
			// quality with no accepted definition is left out, so it offers no transcoded version.
			// prepareHardSubs is not used for audio.
			for (TranscodingDefinition trDef : entry.getValue().getDefinitions(MediaFileType.AUDIO)) {
				if (matches((AudioTranscodingDefinition) trDef, track)) {
					result.put(entry.getKey(), trDef);
					break;
				}
			}
		}
		return result;
	}

	private boolean matches(AudioTranscodingDefinition trDef, MusicTrack track) {
		for (AudioTranscodingMatch match : trDef.getMatches()) {
			// A definition accepts the track when any of its matches accepts the container and
			// online content type, so a definition with no matches accepts nothing.
			if (match.matches(track.getContainer(), getOnlineContentType(track))) {
				return true;
			}
		}
		return false;
	}
}
