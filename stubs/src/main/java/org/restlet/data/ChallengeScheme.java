// Stand-in for Restlet 2.x org.restlet.data.ChallengeScheme (written from Zensaria's own calls; not the Restlet source).
package org.restlet.data;

/** An authentication scheme; only HTTP Basic is used. */
public final class ChallengeScheme {

    public static final ChallengeScheme HTTP_BASIC = new ChallengeScheme("HTTP_BASIC");

    private final String name;

    public ChallengeScheme(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
