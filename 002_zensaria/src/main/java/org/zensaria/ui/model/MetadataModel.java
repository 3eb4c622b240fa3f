/*
 * Contract for editing metadata extractor settings. It loads defaults, toggles four extractor
 * flags for audio and video, flags edits with markAsChanged, persists them with save, and can
 * force an online refresh of video metadata.
 */
package org.zensaria.ui.model;

public interface MetadataModel extends LocalModel {

	void initDefault();

	void markAsChanged();

	void forceOnlineVideoFilesUpdate();

	void save();

	boolean isAudioLocalArtExtractorEnabled();

	void setAudioLocalArtExtractorEnabled(boolean audioLocalArtExtractorEnabled);

	boolean isVideoLocalArtExtractorEnabled();

	void setVideoLocalArtExtractorEnabled(boolean videoLocalArtExtractorEnabled);

	boolean isVideoOnlineExtractorEnabled();

	void setVideoOnlineExtractorEnabled(boolean videoOnlineExtractorEnabled);

	boolean isVideoOnlineArtExtractorEnabled();

	void setVideoOnlineArtExtractorEnabled(boolean videoOnlineArtExtractorEnabled);

}
