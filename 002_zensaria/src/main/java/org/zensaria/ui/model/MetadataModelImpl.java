/*
 * Holds four on/off flags for metadata extractors, loaded from the stored extractor configs and
 * the online-art setting, and writes them back. initDefault fills the flags and then emits a reset
 * event. The setters only change fields, so nothing is persisted until save is called. save
 * rebuilds the audio and video extractor type lists from the flags and stores them. When anything
 * changed, it reconfigures the extractor factory and marks the affected media items dirty while
 * library updates are paused. Every event is sent as a ModelEvent passed to notifyChanged.
 */
package org.zensaria.ui.model;

import java.util.ArrayList;
import java.util.List;

import org.zensaria.config.Configuration;
import org.zensaria.library.LibraryManager;
import org.zensaria.library.entities.MetadataExtractorConfig;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.library.metadata.extractor.ExtractorType;
import org.zensaria.library.metadata.extractor.MetadataExtractorFactory;
import org.zensaria.library.service.MediaService;

public class MetadataModelImpl extends AbstractModel implements MetadataModel {

	private static final long serialVersionUID = -9202112425088491693L;
	/**
	 * The flags start false and only match storage after initDefault runs.
	 */
	private boolean audioLocalArtExtractorEnabled;
	private boolean videoLocalArtExtractorEnabled;
	private boolean videoOnlineExtractorEnabled;
	private boolean videoOnlineArtExtractorEnabled;

	/**
	 * The flags are filled before the reset event is sent, so listeners that react to it read the
	 * loaded values.
	 */
	public void initDefault() {
		initAudioExtractors();
		initVideoExtractors();
		this.videoOnlineArtExtractorEnabled = Configuration.isRetrieveArtFromOnlineSources();
		ModelEvent me = new ModelEvent(this, ModelEvent.METADATA_MODEL_RESET, "model reset", null);
		notifyChanged(me);
	}

	public void markAsChanged() {
		ModelEvent me = new ModelEvent(this, ModelEvent.METADATA_MODEL_CHANGED, "model changed", null);
		notifyChanged(me);
	}

	/**
	 * Delegates straight to the library manager for video files; it neither reads the flags nor
	 * emits an event.
	 */
	public void forceOnlineVideoFilesUpdate() {
		LibraryManager.getInstance().forceMetadataUpdate(MediaFileType.VIDEO);
	}

	public void save() {
		// The two boolean results feed the check below, which decides whether any reconfiguration
		// or dirty marking happens.
		boolean audioExtractorsUpdated = MediaService.updateMetadataExtractorConfigs(createNewAudioExtractors(), MediaFileType.AUDIO);
		boolean videoExtractorsUpdated = MediaService.updateMetadataExtractorConfigs(createNewVideoExtractors(), MediaFileType.VIDEO);

		// The online-art setting is written only when online video extraction is on. For example,
		// with online extraction off and the art flag differing from Configuration, the setting is
		// left unchanged and does not count as a video update.
		if ((videoOnlineExtractorEnabled) && (Configuration.isRetrieveArtFromOnlineSources() != this.videoOnlineArtExtractorEnabled)) {
			Configuration.setRetrieveArtFromOnlineSources(this.videoOnlineArtExtractorEnabled);
			videoExtractorsUpdated = true;
		}

		// The factory is reconfigured first. Items are then marked dirty between pauseUpdates and
		// resumeUpdates, so the marking happens while library updates are paused.
		if ((audioExtractorsUpdated) || (videoExtractorsUpdated)) {
			MetadataExtractorFactory.getInstance().configure();
			LibraryManager.getInstance().pauseUpdates();
			if (audioExtractorsUpdated) {
				MediaService.markMediaItemsAsDirty(MediaFileType.AUDIO);
			}
			if (videoExtractorsUpdated) {
				MediaService.markMediaItemsAsDirty(MediaFileType.VIDEO);
			}
			LibraryManager.getInstance().resumeUpdates();
		}

		// The saved event is sent even when neither list nor the art setting changed.
		ModelEvent me = new ModelEvent(this, ModelEvent.METADATA_MODEL_SAVED, "model saved", null);
		notifyChanged(me);
	}

	public boolean isAudioLocalArtExtractorEnabled() {
		return this.audioLocalArtExtractorEnabled;
	}

	public void setAudioLocalArtExtractorEnabled(boolean audioLocalArtExtractorEnabled) {
		this.audioLocalArtExtractorEnabled = audioLocalArtExtractorEnabled;
	}

	public boolean isVideoLocalArtExtractorEnabled() {
		return this.videoLocalArtExtractorEnabled;
	}

	public void setVideoLocalArtExtractorEnabled(boolean videoLocalArtExtractorEnabled) {
		this.videoLocalArtExtractorEnabled = videoLocalArtExtractorEnabled;
	}

	public boolean isVideoOnlineExtractorEnabled() {
		return this.videoOnlineExtractorEnabled;
	}

	public void setVideoOnlineExtractorEnabled(boolean videoOnlineExtractorEnabled) {
		this.videoOnlineExtractorEnabled = videoOnlineExtractorEnabled;
	}

	public boolean isVideoOnlineArtExtractorEnabled() {
		return this.videoOnlineArtExtractorEnabled;
	}

	public void setVideoOnlineArtExtractorEnabled(boolean videoOnlineArtExtractorEnabled) {
		this.videoOnlineArtExtractorEnabled = videoOnlineArtExtractorEnabled;
	}

	/**
	 * Resets the flag first so a removed config clears it, then sets it if any stored audio config
	 * is of the folder cover image type. An empty list leaves it false.
	 */
	private void initAudioExtractors() {
		this.audioLocalArtExtractorEnabled = false;
		List<MetadataExtractorConfig> configs = MediaService.getMetadataExtractorConfigs(MediaFileType.AUDIO);
		for (MetadataExtractorConfig config : configs)
			if (config.getExtractorType() == ExtractorType.COVER_IMAGE_IN_FOLDER)
				this.audioLocalArtExtractorEnabled = true;
	}

	/**
	 * Both video flags are cleared first. Each stored config can set at most one of them, and
	 * types other than the two checked are ignored.
	 */
	private void initVideoExtractors()
  {
    this.videoLocalArtExtractorEnabled = false;
    this.videoOnlineExtractorEnabled = false;

    List<MetadataExtractorConfig> configs = MediaService.getMetadataExtractorConfigs(MediaFileType.VIDEO);
    for (MetadataExtractorConfig config : configs)
      if (config.getExtractorType() == ExtractorType.COVER_IMAGE_IN_FOLDER) {
        this.videoLocalArtExtractorEnabled = true;
      }
      else if (config.getExtractorType() == ExtractorType.ONLINE_VIDEO_SOURCES)
        this.videoOnlineExtractorEnabled = true;
  }

	/**
	 * Yields an empty list when the flag is off, and that empty list is what save passes on for
	 * audio.
	 */
	private List<ExtractorType> createNewAudioExtractors()
  {
    List<ExtractorType> configs = new ArrayList<ExtractorType>();
    if (this.audioLocalArtExtractorEnabled) {
      configs.add(ExtractorType.COVER_IMAGE_IN_FOLDER);
    }

    return configs;
  }

	/**
	 * Folder cover image comes before online sources; with both flags on the list is
	 * [COVER_IMAGE_IN_FOLDER, ONLINE_VIDEO_SOURCES].
	 */
	private List<ExtractorType> createNewVideoExtractors()
  {
    List<ExtractorType> configs = new ArrayList<ExtractorType>();
    if (this.videoLocalArtExtractorEnabled) {
      configs.add(ExtractorType.COVER_IMAGE_IN_FOLDER);
    }

    if (this.videoOnlineExtractorEnabled) {
      configs.add(ExtractorType.ONLINE_VIDEO_SOURCES);
    }

    return configs;
  }
}
