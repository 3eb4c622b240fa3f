package org.zensaria.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Execution provider for tasks running in separate threads
 */
public class ThreadExecutor {

	/**
	 * Shared by all callers. At most 10 tasks run at once, and further tasks wait in an unbounded
	 * queue.
	 */
	private static ExecutorService executor = Executors.newFixedThreadPool(10);

	public static void execute(Runnable r) {
		executor.execute(r);
	}
}
