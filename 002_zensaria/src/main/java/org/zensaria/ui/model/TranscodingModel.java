package org.zensaria.ui.model;

/**
 * Editable transcoding settings. Changes stay in the model until save() validates the folder and
 * writes them.
 */
public abstract interface TranscodingModel extends LocalModel
{

	/**
	 * Re-inits the state of the model to reflect the default values. It destroys any editing changes and changes the
	 * state of the model to unchanged.
	 */
	void initDefault();

	/**
	 * Changes the status of the model to changed.
	 */
	void markAsChanged();

	/**
	 * Persist the state of the model. The state of the model is changed appropriately and then changes are persisted.
	 * Model notifies its listeners whether the saving was successful or not by posting a ModelEvent.
	 */
	void save();

	/**
	 * Returns the number of CPU Cores of the server.
	 * 
	 * @return number of CPU Cores
	 */
	int getNumberOfCPUCores();

	boolean isAudioDownmixing();

	void setAudioDownmixing(boolean audioDownmixing);

	int getThreadsNumber();

	void setThreadsNumber(int numThreads);

	String getTranscodingFolderLocation();

	/**
	 * name is the transcoding folder path; save rejects it unless it is an existing, writable
	 * directory.
	 */
	void setTranscodingFolderLocation(String name);

	boolean isTranscodingEnabled();

	void setTranscodingEnabled(boolean transcodingEnabled);
}
