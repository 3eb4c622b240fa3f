package org.zensaria.upnp.discovery;

/**
 * Listener registered for system wake up events
 */
public interface WakeUpListener {

    /**
     * Called when system is detected to have woken up from sleep
     */
    void onWakeUp();
}
