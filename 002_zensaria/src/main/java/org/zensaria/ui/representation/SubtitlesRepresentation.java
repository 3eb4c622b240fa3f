/*
 * Holds subtitle settings as a plain mutable bean with four boolean switches and two strings. Each
 * one has a getter and setter pair with no validation and no derived values, so whatever a caller
 * sets is returned unchanged.
 */
package org.zensaria.ui.representation;

/**
 * Boolean fields start false and String fields start null until their setters run. Nothing here
 * ties the hard-subs flags to subtitlesEnabled, so any combination can be stored.
 */
public class SubtitlesRepresentation {

	private boolean subtitlesEnabled;

	private boolean embeddedSubtitlesExtractionEnabled;

	private boolean hardSubsEnabled;

	private boolean hardSubsForced;

	private String preferredLanguage;

	private String hardSubsCharacterEncoding;

	public boolean isSubtitlesEnabled() {
		return subtitlesEnabled;
	}

	public void setSubtitlesEnabled(boolean subtitlesEnabled) {
		this.subtitlesEnabled = subtitlesEnabled;
	}

	public boolean isHardSubsEnabled() {
		return hardSubsEnabled;
	}

	public void setHardSubsEnabled(boolean hardSubsEnabled) {
		this.hardSubsEnabled = hardSubsEnabled;
	}

	public boolean isHardSubsForced() {
		return hardSubsForced;
	}

	public void setHardSubsForced(boolean hardSubsForced) {
		this.hardSubsForced = hardSubsForced;
	}

	public String getPreferredLanguage() {
		return preferredLanguage;
	}

	public void setPreferredLanguage(String preferredLanguage) {
		this.preferredLanguage = preferredLanguage;
	}

	public boolean isEmbeddedSubtitlesExtractionEnabled() {
		return embeddedSubtitlesExtractionEnabled;
	}

	public void setEmbeddedSubtitlesExtractionEnabled(boolean embeddedSubtitlesExtractionEnabled) {
		this.embeddedSubtitlesExtractionEnabled = embeddedSubtitlesExtractionEnabled;
	}

	public String getHardSubsCharacterEncoding() {
		return hardSubsCharacterEncoding;
	}

	public void setHardSubsCharacterEncoding(String hardSubsCharacterEncoding) {
		this.hardSubsCharacterEncoding = hardSubsCharacterEncoding;
	}
}
