/*
 * Implements MetadataController by forwarding each call to its own MetadataModelImpl, created in
 * the constructor. The four setters first compare the argument with the model's current value and
 * write it and mark the model changed only when the two differ, so re-sending an unchanged value
 * leaves the changed flag as it was. The forced update, reset and save delegate directly.
 */
package org.zensaria.ui.controller;

import org.zensaria.ui.model.MetadataModel;
import org.zensaria.ui.model.MetadataModelImpl;

public class MetadataControllerImpl extends AbstractController<MetadataModel> implements MetadataController {

    private static final long serialVersionUID = -6068954251779066101L;

    public MetadataControllerImpl(Controller parent) {
        super(parent);
        setModel(new MetadataModelImpl());
    }

    @Override
    public void setAudioLocalArtExtractorEnabled(boolean audioLocalArtExtractorEnabled) {
        // Example: the model holds true and true is passed, so nothing happens; false is passed,
        // so the model becomes false and is marked changed.
        if (audioLocalArtExtractorEnabled != getModel().isAudioLocalArtExtractorEnabled()) {
            getModel().setAudioLocalArtExtractorEnabled(audioLocalArtExtractorEnabled);
            getModel().markAsChanged();
        }
    }

    @Override
    public void setVideoLocalArtExtractorEnabled(boolean videoLocalArtExtractorEnabled) {
        if (videoLocalArtExtractorEnabled != getModel().isVideoLocalArtExtractorEnabled()) {
            getModel().setVideoLocalArtExtractorEnabled(videoLocalArtExtractorEnabled);
            getModel().markAsChanged();
        }
    }

    @Override
    public void setVideoOnlineExtractorEnabled(boolean videoOnlineExtractorEnabled) {
        if (videoOnlineExtractorEnabled != getModel().isVideoOnlineExtractorEnabled()) {
            getModel().setVideoOnlineExtractorEnabled(videoOnlineExtractorEnabled);
            getModel().markAsChanged();
        }
    }

    @Override
    public void setVideoOnlineArtExtractorEnabled(boolean videoOnlineArtExtractorEnabled) {
        if (videoOnlineArtExtractorEnabled != getModel().isVideoOnlineArtExtractorEnabled()) {
            getModel().setVideoOnlineArtExtractorEnabled(videoOnlineArtExtractorEnabled);
            getModel().markAsChanged();
        }
    }

    @Override
    public void forceOnlineVideoFilesUpdate() {
        getModel().forceOnlineVideoFilesUpdate();
    }

    @Override
    public void reset() {
        // Reloads defaults through initDefault and does not call markAsChanged itself.
        getModel().initDefault();
    }

    @Override
    public void save() {
        getModel().save();
    }

}
