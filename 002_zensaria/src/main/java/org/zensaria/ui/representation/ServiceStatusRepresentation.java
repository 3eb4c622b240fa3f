/*
 * Records at construction whether startup has finished: serviceStarted is the negation of
 * MediaServer's initialization-in-progress flag and is not re-read later.
 */
package org.zensaria.ui.representation;

import org.zensaria.MediaServer;

public class ServiceStatusRepresentation {
    private boolean serviceStarted;

    public ServiceStatusRepresentation() {
        this.serviceStarted = !MediaServer.isServiceInitializationInProcess();
    }

    public boolean isServiceStarted() {
        return serviceStarted;
    }

    public void setServiceStarted(boolean serviceStarted) {
        this.serviceStarted = serviceStarted;
    }

}
