/*
 * Carries console settings (language, security PIN and the update-check switch) as a mutable bean
 * with plain accessors and no checks.
 */
package org.zensaria.ui.representation;

public class ConsoleSettingsRepresentation {
    private String language;
    private String securityPin;
    /**
     * A boxed Boolean, so null means the value was never set, and unboxing it without a check
     * would throw.
     */
    private Boolean checkForUpdates;

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getSecurityPin() {
        return securityPin;
    }

    public void setSecurityPin(String securityPin) {
        this.securityPin = securityPin;
    }

    public Boolean getCheckForUpdates() {
        return checkForUpdates;
    }

    public void setCheckForUpdates(Boolean checkForUpdates) {
        this.checkForUpdates = checkForUpdates;
    }

}
