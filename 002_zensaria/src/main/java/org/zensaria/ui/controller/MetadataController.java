/*
 * Operations on MetadataModel: four on/off switches for the art and online extractors, an
 * on-demand online video update, and reset and save of the settings.
 */
package org.zensaria.ui.controller;

import org.zensaria.ui.model.MetadataModel;

public abstract interface MetadataController extends LocalController<MetadataModel> {

    public abstract void setAudioLocalArtExtractorEnabled(boolean audioLocalArtExtractorEnabled);

    public abstract void setVideoLocalArtExtractorEnabled(boolean videoLocalArtExtractorEnabled);

    public abstract void setVideoOnlineExtractorEnabled(boolean videoOnlineExtractorEnabled);

    public abstract void setVideoOnlineArtExtractorEnabled(boolean videoOnlineArtExtractorEnabled);

    public abstract void forceOnlineVideoFilesUpdate();

    public abstract void reset();

    public abstract void save();

}
