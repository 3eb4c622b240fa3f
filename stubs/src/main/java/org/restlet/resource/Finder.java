// Stand-in for Restlet 2.x org.restlet.resource.Finder (written from Zensaria's own calls; not the Restlet source).
package org.restlet.resource;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.Restlet;
import org.restlet.data.Status;

/** Creates a new instance of a ServerResource class for each call and lets it handle the call. */
public class Finder extends Restlet {

    private final Class<? extends ServerResource> targetClass;

    public Finder(Context context, Class<? extends ServerResource> targetClass) {
        super(context);
        this.targetClass = targetClass;
    }

    @Override
    public void handle(Request request, Response response) {
        ServerResource resource;
        try {
            java.lang.reflect.Constructor<? extends ServerResource> c = targetClass.getDeclaredConstructor();
            c.setAccessible(true);
            resource = c.newInstance();
        } catch (ReflectiveOperationException | RuntimeException e) {
            response.setStatus(new Status(Status.SERVER_ERROR_INTERNAL, e));
            return;
        }
        resource.handleCall(request, response);
    }
}
