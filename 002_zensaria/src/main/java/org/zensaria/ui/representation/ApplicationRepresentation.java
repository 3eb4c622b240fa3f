/*
 * Holds application-level details as a plain mutable bean: version strings, an edition value, a
 * nested license representation and a database update identifier, each read and written through an
 * accessor pair with no validation or defaults.
 */
package org.zensaria.ui.representation;

import org.zensaria.licensing.LicensingManager;

public class ApplicationRepresentation {
    private String updateVersionAvailable;
    private String version;
    /**
     * The edition type is nested in the licensing manager class, so this bean depends on that
     * class to compile.
     */
    private LicensingManager.ZensariaEdition edition;
    private LicenseRepresentation license;
    /**
     * Nothing here derives this value; it stays null until a caller sets it.
     */
    private String databaseUpdateId;

    public String getUpdateVersionAvailable() {
        return updateVersionAvailable;
    }

    public void setUpdateVersionAvailable(String updateVersionAvailable) {
        this.updateVersionAvailable = updateVersionAvailable;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public LicensingManager.ZensariaEdition getEdition() {
        return edition;
    }

    public void setEdition(LicensingManager.ZensariaEdition edition) {
        this.edition = edition;
    }

    public LicenseRepresentation getLicense() {
        return license;
    }

    public void setLicense(LicenseRepresentation license) {
        this.license = license;
    }

    public String getDatabaseUpdateId() {
        return databaseUpdateId;
    }

    public void setDatabaseUpdateId(String databaseUpdateId) {
        this.databaseUpdateId = databaseUpdateId;
    }

}
