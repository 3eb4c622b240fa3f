/*
 * Keeps the tray's automatic library refresh flag and hands shutdown to MediaServer.exit;
 * initDefault loads the flag from Configuration and posts a reset event.
 */
package org.zensaria.ui.model;

import org.zensaria.MediaServer;
import org.zensaria.config.Configuration;
import org.zensaria.library.LibraryManager;

public class SystemTrayModelImpl extends AbstractModel implements SystemTrayModel
{
	private static final long serialVersionUID = 7914528254783788342L;

	private boolean automaticLibraryRefresh;

	@Override
	public void initDefault()
	{
		this.automaticLibraryRefresh = Configuration.isAutomaticLibraryRefresh();
		ModelEvent me = new ModelEvent(this, 142, "model reset", null);
		notifyChanged(me);
	}

	/**
	 * Stop Zensaria server
	 */
	@Override
	public void stopZensaria()
	{
		MediaServer.exit();
	}

	@Override
	public boolean isAutomaticLibraryRefresh()
	{
		return automaticLibraryRefresh;
	}

	@Override
	public void setAutomaticLibraryRefresh(boolean autoRefresh, boolean save)
	{
		this.automaticLibraryRefresh = autoRefresh;
		// Without save only the in-memory flag changes; with it the value is persisted and both
		// library checker threads are started or stopped to match, so (true, true) starts the
		// additions and updates checkers.
		if (save)
		{
			Configuration.setAutomaticLibraryRefresh(autoRefresh);
			// reconfigure automatic library updater
			if (autoRefresh)
			{
				LibraryManager.getInstance().startLibraryAdditionsCheckerThread();
				LibraryManager.getInstance().startLibraryUpdatesCheckerThread();
			}
			else
			{
				LibraryManager.getInstance().stopLibraryAdditionsCheckerThread();
				LibraryManager.getInstance().stopLibraryUpdatesCheckerThread();
			}
		}
	}
}
