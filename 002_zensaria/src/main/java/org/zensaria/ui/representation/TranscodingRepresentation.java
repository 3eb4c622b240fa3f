/*
 * Holds transcoding settings as a plain mutable bean whose getters return exactly what the
 * matching setters stored, with no validation or defaults beyond Java's.
 */
package org.zensaria.ui.representation;

public class TranscodingRepresentation {
	private boolean audioDownmixing;

	/**
	 * This is a boxed Integer rather than an int, so it starts null and can stay null. Callers
	 * that unbox it must check for null first.
	 */
	private Integer threadsNumber;

	private String transcodingFolderLocation;

	private boolean transcodingEnabled;

	private boolean bestVideoQuality;

	public boolean isAudioDownmixing() {
		return audioDownmixing;
	}

	public void setAudioDownmixing(boolean audioDownmixing) {
		this.audioDownmixing = audioDownmixing;
	}

	public Integer getThreadsNumber() {
		return threadsNumber;
	}

	public void setThreadsNumber(Integer threadsNumber) {
		this.threadsNumber = threadsNumber;
	}

	public String getTranscodingFolderLocation() {
		return transcodingFolderLocation;
	}

	public void setTranscodingFolderLocation(String transcodingFolderLocation) {
		this.transcodingFolderLocation = transcodingFolderLocation;
	}

	public boolean isTranscodingEnabled() {
		return transcodingEnabled;
	}

	public void setTranscodingEnabled(boolean transcodingEnabled) {
		this.transcodingEnabled = transcodingEnabled;
	}

	public boolean isBestVideoQuality() {
		return bestVideoQuality;
	}

	public void setBestVideoQuality(boolean bestVideoQuality) {
		this.bestVideoQuality = bestVideoQuality;
	}
}
