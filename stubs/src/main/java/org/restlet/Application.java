// Stand-in for Restlet 2.x org.restlet.Application (written from Zensaria's own calls; not the Restlet source).
package org.restlet;

import org.restlet.data.Status;
import org.restlet.service.StatusService;

/**
 * A set of resources served under one path prefix. The inbound root is created once, lazily.
 * Error statuses left without an entity get one from the status service.
 */
public class Application extends Restlet {

    private volatile Restlet inboundRoot;
    private volatile StatusService statusService = new StatusService();

    public Application() {
        super(new Context());
    }

    public Application(Context context) {
        super(context);
    }

    /** Builds the root handler; called once, on the first request. */
    public Restlet createInboundRoot() {
        return null;
    }

    public Restlet getInboundRoot() {
        Restlet root = inboundRoot;
        if (root == null) {
            synchronized (this) {
                if (inboundRoot == null) {
                    inboundRoot = createInboundRoot();
                }
                root = inboundRoot;
            }
        }
        return root;
    }

    public StatusService getStatusService() {
        return statusService;
    }

    public void setStatusService(StatusService statusService) {
        this.statusService = statusService != null ? statusService : new StatusService();
    }

    @Override
    public void handle(Request request, Response response) {
        Application previous = request.getApplication();
        request.setApplication(this);
        StatusService ss = getStatusService();
        try {
            Restlet root = getInboundRoot();
            if (root == null) {
                response.setStatus(Status.CLIENT_ERROR_NOT_FOUND);
            } else {
                root.handle(request, response);
            }
        } catch (Throwable t) {
            Status status = null;
            try {
                status = ss.getStatus(t, request, response);
            } catch (RuntimeException e) {
                Context.getCurrentLogger().log(java.util.logging.Level.WARNING, "Status service failed", e);
            }
            response.setStatus(status != null ? status : new Status(Status.SERVER_ERROR_INTERNAL, t));
            response.setEntity(null);
        }
        try {
            if (response.getStatus().isError() && response.getEntity() == null) {
                response.setEntity(ss.getRepresentation(response.getStatus(), request, response));
            }
        } catch (RuntimeException e) {
            Context.getCurrentLogger().log(java.util.logging.Level.WARNING, "Status service failed", e);
        } finally {
            request.setApplication(previous);
        }
    }
}
