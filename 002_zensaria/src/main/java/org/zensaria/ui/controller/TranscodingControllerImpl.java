/*
 * Edits the transcoding settings held in a TranscodingModelImpl, which is created in the
 * constructor. Setters write to the model and call markAsChanged so unsaved edits can be detected.
 * reset reloads defaults via initDefault, and save hands persistence to the model.
 */
package org.zensaria.ui.controller;

import org.zensaria.ui.model.TranscodingModel;
import org.zensaria.ui.model.TranscodingModelImpl;

public class TranscodingControllerImpl extends AbstractController<TranscodingModel> implements TranscodingController {
	private static final long serialVersionUID = 6512012916458750053L;

	public TranscodingControllerImpl(Controller parent) {
		super(parent);
		setModel(new TranscodingModelImpl());
	}

	public void reset() {
		getModel().initDefault();
	}

	public void save() {
		getModel().save();
	}

	/**
	 * The boolean and int setters first compare with the current model value, so passing the same
	 * value neither writes nor marks the model as changed.
	 */
	public void setAudioDownmixing(boolean stereo) {
		if (stereo != getModel().isAudioDownmixing()) {
			getModel().setAudioDownmixing(stereo);
			getModel().markAsChanged();
		}
	}

	public void setThreadsNumber(int threads) {
		if (threads != getModel().getThreadsNumber()) {
			getModel().setThreadsNumber(threads);
			getModel().markAsChanged();
		}
	}

	public void setTranscodingEnabled(boolean enabled) {
		if (enabled != getModel().isTranscodingEnabled()) {
			getModel().setTranscodingEnabled(enabled);
			getModel().markAsChanged();
		}
	}

	/**
	 * There is no equality check here, so passing the current location again still marks the model
	 * as changed.
	 */
	public void setTranscodingFolderLocation(String location) {
		getModel().setTranscodingFolderLocation(location);
		getModel().markAsChanged();
	}

}
