/*
 * Carries remote access settings: a remote user password, a preferred delivery quality type, a
 * port mapping flag and an external address, all stored and returned as given with no validation.
 */
package org.zensaria.ui.representation;

import org.zensaria.profile.DeliveryQuality;

public class RemoteAccessRepresentation {
    private String remoteUserPassword;
    /**
     * Its type is nested in DeliveryQuality; it stays null until set, so readers must handle a
     * missing preference.
     */
    private DeliveryQuality.QualityType preferredRemoteDeliveryQuality;
    private boolean portMappingEnabled;
    private String externalAddress;

    public String getRemoteUserPassword() {
        return remoteUserPassword;
    }

    public void setRemoteUserPassword(String remoteUserPassword) {
        this.remoteUserPassword = remoteUserPassword;
    }

    public DeliveryQuality.QualityType getPreferredRemoteDeliveryQuality() {
        return preferredRemoteDeliveryQuality;
    }

    public void setPreferredRemoteDeliveryQuality(DeliveryQuality.QualityType preferredRemoteDeliveryQuality) {
        this.preferredRemoteDeliveryQuality = preferredRemoteDeliveryQuality;
    }

    public boolean isPortMappingEnabled() {
        return portMappingEnabled;
    }

    public void setPortMappingEnabled(boolean portMappingEnabled) {
        this.portMappingEnabled = portMappingEnabled;
    }

    public String getExternalAddress() {
        return externalAddress;
    }

    public void setExternalAddress(String externalAddress) {
        this.externalAddress = externalAddress;
    }

}
