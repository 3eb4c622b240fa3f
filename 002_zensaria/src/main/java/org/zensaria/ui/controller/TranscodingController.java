/*
 * Operations on TranscodingModel: reset and save, plus setters for the on/off switch, the folder
 * location, audio downmixing and the number of threads.
 */
package org.zensaria.ui.controller;

import org.zensaria.ui.model.TranscodingModel;

/**
 * Transcoding settings editor; ZensariaControllerImpl.initModels initialises its model with the
 * others.
 */
public abstract interface TranscodingController extends LocalController<TranscodingModel> {

    public abstract void reset();

    public abstract void save();

    public abstract void setTranscodingEnabled(boolean transcodingEnabled);

    public abstract void setTranscodingFolderLocation(String transcodingFolderLocation);

    public abstract void setAudioDownmixing(boolean downmixAudio);

    public abstract void setThreadsNumber(int threadsNumber);

}
