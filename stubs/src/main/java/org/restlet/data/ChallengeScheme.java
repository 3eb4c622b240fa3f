// Stand-in for Restlet 2.x org.restlet.data.ChallengeScheme (written from Zensaria's own calls; not the Restlet source).
package org.restlet.data;

/** An authentication scheme; only HTTP Basic is used. */
public final class ChallengeScheme {

    public static final ChallengeScheme HTTP_BASIC = new ChallengeScheme("HTTP_BASIC", "Basic");

    private final String name;
    private final String technicalName;

    public ChallengeScheme(String name, String technicalName) {
        this.name = name;
        this.technicalName = technicalName;
    }

    public String getName() {
        return name;
    }

    public String getTechnicalName() {
        return technicalName;
    }

    @Override
    public String toString() {
        return name;
    }
}
