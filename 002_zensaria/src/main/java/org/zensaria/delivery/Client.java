package org.zensaria.delivery;

import org.zensaria.profile.Profile;

/**
 * Client information based on the renderer Http user agent header and other input parameters received via web requests
 */
public class Client {
	/**
	 * Only the identifier and renderer profile define identity. Host info and the two flags below
	 * are not part of equals or hashCode.
	 */
	private final String clientIdentifier;
	private final Profile rendererProfile;
	private final HostInfo hostInfo;
	/**
	 * Both flags default to false and are mutable, so they are set after construction and do not
	 * affect equality.
	 */
	private boolean expectsClosedConnection = false;
	private boolean supportsRandomTimeSeek = false;

	public Client(String clientIdentifier, Profile rendererProfile, HostInfo hostInfo) {
		this.clientIdentifier = clientIdentifier;
		this.rendererProfile = rendererProfile;
		this.hostInfo = hostInfo;
	}

	/**
	 * Get renderer profile
	 * 
	 * @return Renderer profile
	 */
	public Profile getRendererProfile() {
		return rendererProfile;
	}

	/**
	 * Get whether the renderer expects closed connection when a resource has been delivered
	 * 
	 * @return Whether the renderer expects closed connection
	 */
	public boolean isExpectsClosedConnection() {
		return expectsClosedConnection;
	}

	/**
	 * Set whether the renderer expects closed connection when a resource has been delivered
	 * 
	 * @param expectsClosedConnection
	 *            Whether the renderer expects closed connection
	 */
	public void setExpectsClosedConnection(boolean expectsClosedConnection) {
		this.expectsClosedConnection = expectsClosedConnection;
	}

	/**
	 * Get whether the renderer supports random time seek
	 * 
	 * @return Whether the renderer supports random time seek
	 */
	public boolean isSupportsRandomTimeSeek() {
		return supportsRandomTimeSeek;
	}

	/**
	 * Set whether the renderer supports random time seek
	 * 
	 * @param supportsRandomTimeSeek
	 *            Whether the renderer supports random time seek
	 */
	public void setSupportsRandomTimeSeek(boolean supportsRandomTimeSeek) {
		this.supportsRandomTimeSeek = supportsRandomTimeSeek;
	}

	/**
	 * Get information about the client host
	 * 
	 * @return Information about the client host
	 */
	public HostInfo getHostInfo() {
		return hostInfo;
	}

	/**
	 * Uses the same two fields as equals, keeping the two consistent.
	 */
	@Override
	public int hashCode() {
		int prime = 31;
		int result = 1;
		result = 31 * result + (clientIdentifier == null ? 0 : clientIdentifier.hashCode());
		result = 31 * result + (rendererProfile == null ? 0 : rendererProfile.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Exact class match, so an instance of a subclass is never equal to a plain Client.
		if (getClass() != obj.getClass()) {
			return false;
		}
		Client other = (Client) obj;
		if (clientIdentifier == null) {
			if (other.clientIdentifier != null) {
				return false;
			}
		} else if (!clientIdentifier.equals(other.clientIdentifier)) {
			return false;
		}
		if (rendererProfile == null) {
			if (other.rendererProfile != null) {
				return false;
			}
		} else if (!rendererProfile.equals(other.rendererProfile)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return String.format("Identifier=%s, Profile=%s", clientIdentifier, rendererProfile);
	}

}
