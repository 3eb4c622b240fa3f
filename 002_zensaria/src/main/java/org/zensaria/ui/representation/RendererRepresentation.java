/*
 * Mutable bean describing one renderer for the UI, with a full constructor and setters, and an
 * ordering that compareTo builds from the null-tolerant helper compareStrings, first on name and
 * then on IP address.
 */
package org.zensaria.ui.representation;

/**
 * UI view of a renderer (device). Renderers sort by name ignoring case, with null names first,
 * then by IP address.
 */
public class RendererRepresentation implements Comparable<RendererRepresentation> {

    /**
     * ACTIVE: the renderer is among the active ones. UNKNOWN: it was added manually and is not
     * active. INACTIVE: any other stored renderer.
     */
    public static enum RendererStatus {
        ACTIVE, INACTIVE, UNKNOWN
    }

    private String uuid;
    private String ipAddress;
    private String name;
    private String profileId;
    private RendererStatus status;
    private boolean enabled;
    /**
     * Boxed so that a renderer with no access group can hold null.
     */
    private Long accessGroupId;

    /**
     * Leaves every field at its default: the references null and enabled false.
     */
    public RendererRepresentation() {
    }

    public RendererRepresentation(String uuid, String ipAddress, String name, String profileId, RendererStatus status, boolean enabled,
            Long accessGroupId) {
        this.uuid = uuid;
        this.ipAddress = ipAddress;
        this.name = name;
        this.profileId = profileId;
        this.status = status;
        this.enabled = enabled;
        this.accessGroupId = accessGroupId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public RendererStatus getStatus() {
        return status;
    }

    public void setStatus(RendererStatus status) {
        this.status = status;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Long getAccessGroupId() {
        return accessGroupId;
    }

    public void setAccessGroupId(Long accessGroupId) {
        this.accessGroupId = accessGroupId;
    }

    @Override
    public int compareTo(RendererRepresentation o) {
        // Names that are equal ignoring case, such as "TV" and "tv", fall through to the IP
        // address; if both also match, the result is 0.
        int result = compareStrings(name, o.name);
        if (result == 0) {
            result = compareStrings(ipAddress, o.ipAddress);
        }
        return result;
    }

    /**
     * Case-insensitive comparison in which null sorts before any string and two nulls count as
     * equal.
     */
    private static int compareStrings(String a, String b) {
        if (a == null) {
            return b == null ? 0 : -1;
        }
        if (b == null) {
            return 1;
        }
        return a.compareToIgnoreCase(b);
    }

}
