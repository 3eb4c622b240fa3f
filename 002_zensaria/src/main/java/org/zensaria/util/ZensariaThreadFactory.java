package org.zensaria.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Creates the application's threads. Threads are returned unstarted.
 */
public class ZensariaThreadFactory implements ThreadFactory {

	private static final ZensariaThreadFactory instance = new ZensariaThreadFactory();

	private final AtomicInteger threadNumber = new AtomicInteger(1);

	private ZensariaThreadFactory() {
	}

	public static ZensariaThreadFactory getInstance() {
		return instance;
	}

	/**
	 * Creates a daemon thread with a generated name, e.g. "ZensariaThread-3".
	 */
	@Override
	public Thread newThread(Runnable r) {
		return newThread(r, "ZensariaThread-" + threadNumber.getAndIncrement(), true);
	}

	public Thread newThread(Runnable r, String name, boolean daemon) {
		Thread thread = new Thread(r, name);
		thread.setDaemon(daemon);
		return thread;
	}
}
