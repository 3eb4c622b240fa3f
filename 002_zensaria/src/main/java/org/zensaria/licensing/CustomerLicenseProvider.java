/*
 * Supplies the license text held in Configuration; LicenseValidator treats a null result as
 * meaning no customer license.
 */
package org.zensaria.licensing;

import org.zensaria.config.Configuration;

public class CustomerLicenseProvider implements LicenseProvider {

	@Override
	public String readLicense() {
		return Configuration.getCustomerLicense();
	}

}
