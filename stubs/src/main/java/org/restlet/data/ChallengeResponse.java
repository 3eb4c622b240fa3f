// Stand-in for Restlet 2.x org.restlet.data.ChallengeResponse (written from Zensaria's own calls; not the Restlet source).
package org.restlet.data;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Credentials sent with a client request. */
public final class ChallengeResponse {

    private final ChallengeScheme scheme;
    private final String identifier;
    private final String secret;

    public ChallengeResponse(ChallengeScheme scheme, String identifier, String secret) {
        this.scheme = scheme;
        this.identifier = identifier;
        this.secret = secret;
    }

    public ChallengeScheme getScheme() {
        return scheme;
    }

    public String getIdentifier() {
        return identifier;
    }

    /** The Authorization header value, e.g. "Basic dXNlcjpwYXNz". */
    public String toHeaderValue() {
        String pair = (identifier == null ? "" : identifier) + ":" + (secret == null ? "" : secret);
        return "Basic " + Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.UTF_8));
    }
}
