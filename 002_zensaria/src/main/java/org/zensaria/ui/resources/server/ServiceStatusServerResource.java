/*
 * Answers a status request with a freshly created ServiceStatusRepresentation; nothing is read or
 * stored.
 */
package org.zensaria.ui.resources.server;

import org.zensaria.restlet.AbstractServerResource;
import org.zensaria.ui.representation.ServiceStatusRepresentation;
import org.zensaria.ui.resources.ServiceStatusResource;

public class ServiceStatusServerResource extends AbstractServerResource implements ServiceStatusResource {

    public ServiceStatusRepresentation load() {
        return new ServiceStatusRepresentation();
    }

}
