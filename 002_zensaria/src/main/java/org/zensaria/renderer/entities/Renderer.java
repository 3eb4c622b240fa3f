/*
 * Holds one stored renderer row. The uuid and manuallyAdded flag are set only by the constructor,
 * and every other property has a setter. equals and hashCode depend on the uuid alone, so changing
 * a renderer through its setters leaves its hash and equality unchanged. It can therefore stay in
 * a hash set or serve as a map key while being edited.
 */
package org.zensaria.renderer.entities;

/**
 * A stored renderer, keyed by its UUID. Two renderers with the same UUID are equal whatever their
 * other properties.
 */
public class Renderer {
	private String uuid;
	private String ipAddress;
	private String name;
	private String profileId;
	private boolean manuallyAdded;
	private boolean forcedProfile;
	private boolean enabled;
	private Long accessGroupId;

	public Renderer(String uuid, String ipAddress, String name, String profileId, boolean manuallyAdded, boolean forcedProfile, boolean enabled,
			Long accessGroupId) {
		this.uuid = uuid;
		this.ipAddress = ipAddress;
		this.name = name;
		this.profileId = profileId;
		this.manuallyAdded = manuallyAdded;
		this.forcedProfile = forcedProfile;
		this.enabled = enabled;
		this.accessGroupId = accessGroupId;
	}

	public String getUuid() {
		return uuid;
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

	public boolean isManuallyAdded() {
		return manuallyAdded;
	}

	public boolean isForcedProfile() {
		return forcedProfile;
	}

	public void setForcedProfile(boolean forcedProfile) {
		this.forcedProfile = forcedProfile;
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
	public int hashCode() {
		// A null uuid hashes to 0, which agrees with equals treating two null uuids as equal.
		return (uuid == null) ? 0 : uuid.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// The exact class is compared, so an instance of a subclass is never equal to a plain
		// Renderer even with the same uuid.
		if (obj == null || getClass() != obj.getClass())
			return false;
		Renderer other = (Renderer) obj;
		// Two renderers without a uuid count as equal to each other.
		if (uuid == null) {
			return other.uuid == null;
		}
		return uuid.equals(other.uuid);
	}

	@Override
	public String toString() {
		return String.format("Renderer [uuid=%s, ipAddress=%s, name=%s, profileId=%s, manuallyAdded=%s, forcedProfile=%s, enabled=%s, accessGroupId=%s]", uuid,
				ipAddress, name, profileId, manuallyAdded, forcedProfile, enabled, accessGroupId);
	}
}
