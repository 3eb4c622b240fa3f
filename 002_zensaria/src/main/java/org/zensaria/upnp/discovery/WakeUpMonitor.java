/*
 * Detects that the machine slept by checking the wall-clock gap between two consecutive calls of
 * run. Meant to be run repeatedly; when the gap exceeds minSleepTime milliseconds it calls the
 * listener's onWakeUp.
 */
package org.zensaria.upnp.discovery;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Monitor for detecting system coming out from sleep
 */
public class WakeUpMonitor implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(WakeUpMonitor.class);

    private final int minSleepTime;
    private final WakeUpListener listener;
    /**
     * -1 marks that no previous run exists yet, so the next run only records a time.
     */
    private long lastTimestamp = -1;

    public WakeUpMonitor(int minSleepTime, WakeUpListener listener) {
        super();
        this.minSleepTime = minSleepTime;
        this.listener = listener;
    }

    /**
     * Reset the monitor to restart detection
     */
    public void reset() {
        lastTimestamp = -1;
    }

    @Override
    public void run() {
        long currentTimestamp = System.currentTimeMillis();
        // E.g. minSleepTime 60000, last run at t and this one at t + 90000 gives 90000 - 60000 >
        // 0, so the listener fires.
        if ((lastTimestamp > -1) && (currentTimestamp - minSleepTime > lastTimestamp)) {
            log.debug("System coming out from sleep detected, notifying listeners");

            listener.onWakeUp();
        }
        lastTimestamp = currentTimestamp;
    }
}
