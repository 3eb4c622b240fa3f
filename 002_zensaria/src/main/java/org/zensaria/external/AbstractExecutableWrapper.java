/*
 * Lets wrappers of external programs run a ProcessExecutor and wait for it, stopping the process
 * if the waiting thread is interrupted.
 */
package org.zensaria.external;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractExecutableWrapper {
    private static final Logger log = LoggerFactory.getLogger(AbstractExecutableWrapper.class);

    protected static void executeSynchronously(ProcessExecutor executor) {
        executor.start();
        try {
            executor.join();
        } catch (InterruptedException e) {
            log.debug("Interrupted executable invocation, killing the process");
            executor.stopProcess(false);
        }
    }

}
