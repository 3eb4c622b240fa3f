/*
 * Holds edited transcoding settings (enabled flag, stereo downmix, thread count and working
 * folder) and writes them to Configuration on save. initDefault copies the four values from
 * Configuration and posts a reset event, and the setters change fields only. save validates the
 * folder before writing anything, then may clean up the delivery engine's transcoding state, and
 * posts a saved event.
 */
package org.zensaria.ui.model;

import java.io.File;

import org.zensaria.config.Configuration;
import org.zensaria.delivery.resource.VideoDeliveryEngine;

public class TranscodingModelImpl extends AbstractModel implements TranscodingModel
{
	private static final long serialVersionUID = -7397150983603708193L;

	private boolean audioDownmixing;
	private int threadsNumber;
	private String transcodingFolderLocation;
	private boolean transcodingEnabled;

	@Override
	public void initDefault()
	{
		this.audioDownmixing = Configuration.isTranscodingDownmixToStereo();
		this.threadsNumber = Configuration.getTranscodingThreads();
		this.transcodingFolderLocation = Configuration.getTranscodingFolder();
		this.transcodingEnabled = Configuration.isTranscodingEnabled();
		ModelEvent me = new ModelEvent(this, 132, "model reset", null);
		notifyChanged(me);
	}

	@Override
	public void markAsChanged()
	{
		ModelEvent me = new ModelEvent(this, 131, "model changed", null);
		notifyChanged(me);
	}

	@Override
	public void save()
	{
		// A folder that is not an existing writable directory stops the save with error 501 and
		// leaves Configuration untouched.
		if (!validateFolderLocation(getTranscodingFolderLocation()))
		{
			notifyError(501, "folder invalid", new String[] { getTranscodingFolderLocation() });
		}
		else
		{
			// Cleanup is needed when transcoding goes from enabled in Configuration to disabled
			// here, or when the folder changes; enabling from false to true with the same folder
			// skips it.
			boolean performCleanup = false;
			// no previous cleanup when enabling transcoding
			if ((!isTranscodingEnabled() && Configuration.isTranscodingEnabled()) || !getTranscodingFolderLocation().equals(Configuration.getTranscodingFolder()))
			{
				performCleanup = true;
			}

			Configuration.setTranscodingEnabled(isTranscodingEnabled());
			Configuration.setTranscodingDownmixToStereo(isAudioDownmixing());
			Configuration.setTranscodingThreads(getThreadsNumber());
			Configuration.setTranscodingFolder(getTranscodingFolderLocation());

			if (performCleanup)
			{
				VideoDeliveryEngine.getInstance().cleanupTranscodingEngine();
			}

			ModelEvent me = new ModelEvent(this, 133, "model saved", null);
			notifyChanged(me);
		}
	}

	@Override
	public int getNumberOfCPUCores()
	{
		// Reports the processors available to the JVM at the time of the call, not a saved
		// setting.
		return Runtime.getRuntime().availableProcessors();
	}

	@Override
	public boolean isAudioDownmixing()
	{
		return audioDownmixing;
	}

	@Override
	public void setAudioDownmixing(boolean audioDownmixing)
	{
		this.audioDownmixing = audioDownmixing;
	}

	@Override
	public int getThreadsNumber()
	{
		return threadsNumber;
	}

	@Override
	public void setThreadsNumber(int threadsNumber)
	{
		this.threadsNumber = threadsNumber;
	}

	@Override
	public String getTranscodingFolderLocation()
	{
		return transcodingFolderLocation;
	}

	@Override
	public void setTranscodingFolderLocation(String transcodingFolderLocation)
	{
		this.transcodingFolderLocation = transcodingFolderLocation;
	}

	@Override
	public boolean isTranscodingEnabled()
	{
		return transcodingEnabled;
	}

	@Override
	public void setTranscodingEnabled(boolean transcodingEnabled)
	{
		this.transcodingEnabled = transcodingEnabled;
	}

	private boolean validateFolderLocation(String folder)
	{
		// new File(null) throws NullPointerException, so a folder must be set before save.
		File f = new File(folder);
		if (f.exists() && f.isDirectory() && f.canWrite())
		{
			return true;
		}
		return false;
	}

}
