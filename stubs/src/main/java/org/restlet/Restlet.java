// Stand-in for Restlet 2.x org.restlet.Restlet (written from Zensaria's own calls; not the Restlet source).
package org.restlet;

/** Base of every call handler (applications, routers, filters, connectors). */
public abstract class Restlet implements Uniform {

    private final Context context;

    protected Restlet() {
        this(null);
    }

    protected Restlet(Context context) {
        this.context = context != null ? context : new Context();
    }

    public Context getContext() {
        return context;
    }

    @Override
    public abstract void handle(Request request, Response response);

    /** Creates the response, lets {@link #handle(Request, Response)} fill it and returns it. */
    public final Response handle(Request request) {
        Response response = new Response(request);
        handle(request, response);
        return response;
    }

    public void start() throws Exception {
    }

    public void stop() throws Exception {
    }
}
