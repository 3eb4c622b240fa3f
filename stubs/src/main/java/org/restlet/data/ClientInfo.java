// Stand-in for Restlet 2.x org.restlet.data.ClientInfo (written from Zensaria's own calls; not the Restlet source).
package org.restlet.data;

import java.util.ArrayList;
import java.util.List;

/** Client facts: user agent, remote address and accepted media types (best first). */
public final class ClientInfo {

    private String agent;
    private String address;
    private final List<Preference<MediaType>> acceptedMediaTypes = new ArrayList<Preference<MediaType>>();

    public String getAgent() {
        return agent;
    }

    public void setAgent(String agent) {
        this.agent = agent;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /** Mutable list, ordered by quality and then header order. */
    public List<Preference<MediaType>> getAcceptedMediaTypes() {
        return acceptedMediaTypes;
    }

    /** Replaces the accepted media types with those of an Accept header value. */
    public void parseAccept(String header) {
        acceptedMediaTypes.clear();
        if (header == null) {
            return;
        }
        List<Preference<MediaType>> list = new ArrayList<Preference<MediaType>>();
        for (String part : header.split(",")) {
            String[] bits = part.split(";");
            String type = bits[0].trim();
            if (type.isEmpty()) {
                continue;
            }
            float q = 1.0f;
            for (int i = 1; i < bits.length; i++) {
                String b = bits[i].trim();
                if (b.startsWith("q=") || b.startsWith("Q=")) {
                    try {
                        q = Float.parseFloat(b.substring(2).trim());
                    } catch (NumberFormatException e) {
                        q = 0f;
                    }
                }
            }
            list.add(new Preference<MediaType>(new MediaType(type), q));
        }
        // List.sort is stable, so equal qualities keep header order.
        list.sort((a, b) -> Float.compare(b.getQuality(), a.getQuality()));
        acceptedMediaTypes.addAll(list);
    }
}
