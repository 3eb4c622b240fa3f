/*
 * Accepts an uploaded license text, reads the stream fully and decodes it as UTF-8, then has
 * LicensingManager validate it. Only a license that passes is written to Configuration, after
 * which the manager reloads it. An invalid one leaves the stored license unchanged and is reported
 * as ValidationException 555 carrying the validator's message.
 */
package org.zensaria.ui.resources.server;

import java.io.IOException;

import org.restlet.representation.InputRepresentation;
import org.zensaria.config.Configuration;
import org.zensaria.licensing.InvalidLicenseException;
import org.zensaria.licensing.LicensingManager;
import org.zensaria.restlet.AbstractServerResource;
import org.zensaria.restlet.ResultRepresentation;
import org.zensaria.restlet.ValidationException;
import org.zensaria.ui.resources.LicenseUploadResource;
import org.zensaria.util.FileUtils;

public class LicenseUploadServerResource extends AbstractServerResource implements LicenseUploadResource {

	@Override
	public ResultRepresentation save(InputRepresentation rep) throws IOException {
		byte[] receivedBytes = FileUtils.readFileBytes(rep.getStream());
		String postedLicense = new String(receivedBytes, "UTF-8");
		try {
			log.debug("Validating uploaded license");
			LicensingManager.getInstance().validateLicense(postedLicense);
			Configuration.setCustomerLicense(postedLicense);
			log.info("New license stored");
			LicensingManager.getInstance().updateLicense();
		} catch (InvalidLicenseException e) {
			log.warn("License is not stored because it's not valid: " + e.getMessage(), e);
			throw new ValidationException(e.getMessage(), 555);
		}
		return responseOk();
	}
}
