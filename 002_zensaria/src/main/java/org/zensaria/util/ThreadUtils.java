package org.zensaria.util;

/**
 * A collection of handy thread-related utilities
 */
public class ThreadUtils {

	/**
	 * Pause calling thread for given number of milliseconds
	 *
	 * @param milliseconds
	 */
	public static void currentThreadSleep(long milliseconds) {
		// An interrupt ends the sleep early and is swallowed. The interrupt flag stays cleared, so
		// callers cannot detect it.
		try {
			Thread.sleep(milliseconds);
		} catch (InterruptedException ignore) {
		}
	}

	/**
	 * Run the provided method asynchronously
	 *
	 * @param runnable
	 */
	public static void runAsynchronously(Runnable runnable) {
		// Starts a new thread on every call instead of using the ThreadExecutor pool.
		ZensariaThreadFactory.getInstance().newThread(runnable).start();
	}
}
