/*
 * A source of raw license text; the shown implementations may return null when no text is
 * available.
 */
package org.zensaria.licensing;

public interface LicenseProvider {

	public String readLicense();

}
