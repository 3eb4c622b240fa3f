/*
 * Mutable bean with a getter and a setter for each license detail, filled in field by field by
 * whoever builds it.
 */
package org.zensaria.ui.representation;

import org.zensaria.licensing.LicensingManager;

/**
 * Holder for license details. Every field starts null.
 */
public class LicenseRepresentation {
    private String id;
    private String name;
    private String email;
    private LicensingManager.ZensariaLicenseType type;
    /**
     * Boxed Integer, so an unset expiry stays null rather than reading as 0 minutes, which a
     * caller could not tell apart from an expiry that has just run out.
     */
    private Integer expiresInMinutes;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public LicensingManager.ZensariaLicenseType getType() {
        return type;
    }

    public void setType(LicensingManager.ZensariaLicenseType type) {
        this.type = type;
    }

    public Integer getExpiresInMinutes() {
        return expiresInMinutes;
    }

    public void setExpiresInMinutes(Integer expiresInMinutes) {
        this.expiresInMinutes = expiresInMinutes;
    }

}
