/*
 * Holds one video file in the library. It is a MediaItem built with MediaFileType.VIDEO plus the
 * container passed to the constructor. Every other property, from stream indexes, codecs and
 * bitrates to series, season and episode numbers, is filled in afterwards through plain setters.
 * The three collections start empty rather than null, and their getters return them directly, so
 * callers read and change the same instances this object holds.
 */
package org.zensaria.library.entities;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zensaria.dlna.AudioCodec;
import org.zensaria.dlna.H264Profile;
import org.zensaria.dlna.SourceAspectRatio;
import org.zensaria.dlna.VideoCodec;
import org.zensaria.dlna.VideoContainer;
import org.zensaria.library.local.ContentType;
import org.zensaria.library.local.EmbeddedSubtitles;
import org.zensaria.library.local.H264LevelType;
import org.zensaria.library.local.OnlineDBIdentifier;
import org.zensaria.library.local.metadata.MPAARating;
import org.zensaria.library.local.metadata.TransportStreamTimestamp;
import org.zensaria.library.metadata.MediaFileType;

public class Video extends MediaItem {
	/**
	 * Every scalar property uses a wrapper type, so null means the value was never set, and
	 * nothing in this class supplies a default.
	 */
	private Integer duration;
	private Long genreId;
	private Integer bitrate;
	private Integer audioBitrate;
	private Integer audioStreamIndex;
	private Integer videoStreamIndex;
	private String videoFourCC;
	private Integer width;
	private Integer height;
	private Integer channels;
	/**
	 * The frame rate is kept as text, not as a number, so no conversion or rounding happens here.
	 */
	private String fps;
	private Integer frequency;
	private MPAARating rating;
	private Long seriesId;
	private Integer episodeNumber;
	private Integer seasonNumber;
	private Integer releaseYear;
	/**
	 * The constructor sets this field, but it can still be null if null was passed or
	 * setContainer(null) is called later.
	 */
	private VideoContainer container;
	private AudioCodec audioCodec;
	private VideoCodec videoCodec;
	private ContentType contentType;
	private TransportStreamTimestamp timestampType;
	private H264Profile h264Profile;
	/**
	 * This is the map type that H264LevelType.parseFromString builds and parseToString turns back
	 * into text. It is keyed by the two constants H and RF.
	 */
	private Map<H264LevelType, String> h264Levels = new HashMap<H264LevelType, String>();
	private String ftyp;
	private SourceAspectRatio sar;
	/**
	 * This is the map type that OnlineDBIdentifier.parseFromString and parseToString convert to
	 * and from comma-separated text, with one value per database constant.
	 */
	private Map<OnlineDBIdentifier, String> onlineIdentifiers = new HashMap<OnlineDBIdentifier, String>();
	/**
	 * There is no setter, so this list instance lives as long as the object and is filled only
	 * through getEmbeddedSubtitles.
	 */
	private List<EmbeddedSubtitles> embeddedSubtitles = new ArrayList<EmbeddedSubtitles>();

	/**
	 * The file type is fixed to VIDEO when passed to MediaItem, so a Video can never report
	 * another type. The remaining arguments go to the superclass unchanged.
	 */
	public Video(String title, VideoContainer container, String fileName, String filePath, Long fileSize, Long folderId, Long repositoryId, Date date) {
		super(title, fileName, filePath, fileSize, folderId, repositoryId, date, MediaFileType.VIDEO);
		this.container = container;
	}

	public Integer getDuration() {
		return duration;
	}

	public void setDuration(Integer duration) {
		this.duration = duration;
	}

	public Long getGenreId() {
		return genreId;
	}

	public void setGenreId(Long genreId) {
		this.genreId = genreId;
	}

	public Integer getBitrate() {
		return bitrate;
	}

	public void setBitrate(Integer bitrate) {
		this.bitrate = bitrate;
	}

	public Integer getWidth() {
		return width;
	}

	public void setWidth(Integer width) {
		this.width = width;
	}

	public Integer getHeight() {
		return height;
	}

	public void setHeight(Integer height) {
		this.height = height;
	}

	public MPAARating getRating() {
		return rating;
	}

	public void setRating(MPAARating rating) {
		this.rating = rating;
	}

	public Long getSeriesId() {
		return seriesId;
	}

	public void setSeriesId(Long seriesId) {
		this.seriesId = seriesId;
	}

	public Integer getEpisodeNumber() {
		return episodeNumber;
	}

	public void setEpisodeNumber(Integer episodeNumber) {
		this.episodeNumber = episodeNumber;
	}

	public Integer getSeasonNumber() {
		return seasonNumber;
	}

	public void setSeasonNumber(Integer seasonNumber) {
		this.seasonNumber = seasonNumber;
	}

	public VideoContainer getContainer() {
		return container;
	}

	public void setContainer(VideoContainer container) {
		this.container = container;
	}

	public AudioCodec getAudioCodec() {
		return audioCodec;
	}

	public void setAudioCodec(AudioCodec audioCodec) {
		this.audioCodec = audioCodec;
	}

	public VideoCodec getVideoCodec() {
		return videoCodec;
	}

	public void setVideoCodec(VideoCodec videoCodec) {
		this.videoCodec = videoCodec;
	}

	public Integer getChannels() {
		return channels;
	}

	public void setChannels(Integer channels) {
		this.channels = channels;
	}

	public String getFps() {
		return fps;
	}

	public void setFps(String fps) {
		this.fps = fps;
	}

	public Integer getFrequency() {
		return frequency;
	}

	public void setFrequency(Integer frequency) {
		this.frequency = frequency;
	}

	public ContentType getContentType() {
		return contentType;
	}

	public void setContentType(ContentType contentType) {
		this.contentType = contentType;
	}

	public TransportStreamTimestamp getTimestampType() {
		return timestampType;
	}

	public void setTimestampType(TransportStreamTimestamp timestampType) {
		this.timestampType = timestampType;
	}

	public Integer getAudioBitrate() {
		return audioBitrate;
	}

	public void setAudioBitrate(Integer audioBitrate) {
		this.audioBitrate = audioBitrate;
	}

	public Integer getAudioStreamIndex() {
		return audioStreamIndex;
	}

	public void setAudioStreamIndex(Integer audioStreamIndex) {
		this.audioStreamIndex = audioStreamIndex;
	}

	public Integer getVideoStreamIndex() {
		return videoStreamIndex;
	}

	public void setVideoStreamIndex(Integer videoStreamIndex) {
		this.videoStreamIndex = videoStreamIndex;
	}

	public H264Profile getH264Profile() {
		return h264Profile;
	}

	public void setH264Profile(H264Profile h264Profile) {
		this.h264Profile = h264Profile;
	}

	public String getFtyp() {
		return ftyp;
	}

	public void setFtyp(String ftyp) {
		this.ftyp = ftyp;
	}

	public Map<OnlineDBIdentifier, String> getOnlineIdentifiers() {
		return onlineIdentifiers;
	}

	/**
	 * Replaces the map reference instead of copying entries into it. Passing null makes
	 * getOnlineIdentifiers return null from then on.
	 */
	public void setOnlineIdentifiers(Map<OnlineDBIdentifier, String> onlineIdentifiers) {
		this.onlineIdentifiers = onlineIdentifiers;
	}

	public Map<H264LevelType, String> getH264Levels() {
		return h264Levels;
	}

	/**
	 * Replaces the held map outright, so a caller still holding the old map from getH264Levels no
	 * longer affects this object.
	 */
	public void setH264Levels(Map<H264LevelType, String> h264Levels) {
		this.h264Levels = h264Levels;
	}

	public SourceAspectRatio getSar() {
		return sar;
	}

	public void setSar(SourceAspectRatio sar) {
		this.sar = sar;
	}

	public String getVideoFourCC() {
		return videoFourCC;
	}

	public void setVideoFourCC(String videoFourCC) {
		this.videoFourCC = videoFourCC;
	}

	/**
	 * Returns the live list, so adding or removing entries changes this video directly. This is
	 * the only way subtitles get attached.
	 */
	public List<EmbeddedSubtitles> getEmbeddedSubtitles() {
		return embeddedSubtitles;
	}

	public Integer getReleaseYear() {
		return releaseYear;
	}

	public void setReleaseYear(Integer releaseYear) {
		this.releaseYear = releaseYear;
	}

}
