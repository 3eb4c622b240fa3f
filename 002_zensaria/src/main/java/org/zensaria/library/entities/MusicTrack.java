/*
 * Adds audio track data to the shared MediaItem entry: the constructor passes the common file
 * details and the AUDIO type up to MediaItem and keeps the container. Album and genre are linked
 * by id, and the tagging and stream properties are filled in later through setters, each
 * independent of the others.
 */
package org.zensaria.library.entities;

import java.util.Date;

import org.zensaria.dlna.AudioContainer;
import org.zensaria.library.metadata.MediaFileType;

/**
 * Music track entry of the library. The container is fixed at construction and the media file
 * type is always AUDIO. The other properties stay null until set.
 */
public class MusicTrack extends MediaItem {
	private AudioContainer container;
	/**
	 * Album and genre are held as Long ids, not MusicAlbum or Genre objects; nothing here checks
	 * that a stored record with that id exists.
	 */
	private Long albumId;
	private Long genreId;
	/**
	 * Boxed so an unknown value stays null and is not confused with zero.
	 */
	private Integer duration;
	private Integer trackNumber;
	private Integer discNumber;
	private Integer releaseYear;
	private Integer bitrate;
	private Integer channels;
	private Integer sampleFrequency;

	/**
	 * As in the image entry, the container is taken second but kept here; the remaining seven
	 * arguments go to MediaItem in the same order.
	 */
	public MusicTrack(String title, AudioContainer container, String fileName, String filePath, Long fileSize, Long folderId, Long repositoryId, Date date) {
		super(title, fileName, filePath, fileSize, folderId, repositoryId, date, MediaFileType.AUDIO);
		this.container = container;
	}

	public AudioContainer getContainer() {
		return container;
	}

	public Long getAlbumId() {
		return albumId;
	}

	public void setAlbumId(Long albumId) {
		this.albumId = albumId;
	}

	public Long getGenreId() {
		return genreId;
	}

	public void setGenreId(Long genreId) {
		this.genreId = genreId;
	}

	public Integer getDuration() {
		return duration;
	}

	public void setDuration(Integer duration) {
		this.duration = duration;
	}

	public Integer getTrackNumber() {
		return trackNumber;
	}

	public void setTrackNumber(Integer trackNumber) {
		this.trackNumber = trackNumber;
	}

	public Integer getDiscNumber() {
		return discNumber;
	}

	public void setDiscNumber(Integer discNumber) {
		this.discNumber = discNumber;
	}

	public Integer getReleaseYear() {
		return releaseYear;
	}

	public void setReleaseYear(Integer releaseYear) {
		this.releaseYear = releaseYear;
	}

	public Integer getBitrate() {
		return bitrate;
	}

	public void setBitrate(Integer bitrate) {
		this.bitrate = bitrate;
	}

	public Integer getChannels() {
		return channels;
	}

	public void setChannels(Integer channels) {
		this.channels = channels;
	}

	public Integer getSampleFrequency() {
		return sampleFrequency;
	}

	public void setSampleFrequency(Integer sampleFrequency) {
		this.sampleFrequency = sampleFrequency;
	}

}
