// Stand-in for Restlet 2.x org.restlet.service.StatusService (written from Zensaria's own calls; not the Restlet source).
package org.restlet.service;

import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.resource.ResourceException;

/** Maps failures to statuses and statuses to error bodies; applications may replace it. */
public class StatusService {

    /** A ResourceException keeps its own status; anything else is 500 carrying the throwable. */
    public Status getStatus(Throwable throwable, Request request, Response response) {
        if (throwable instanceof ResourceException) {
            return ((ResourceException) throwable).getStatus();
        }
        return new Status(Status.SERVER_ERROR_INTERNAL, throwable);
    }

    /** No body in the base class. */
    public Representation getRepresentation(Status status, Request request, Response response) {
        return null;
    }
}
