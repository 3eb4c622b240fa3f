/*
 * Supplies license text read once, as UTF-8, from the classpath resource "/default.lic".
 * LicenseValidator falls back to it when no customer license validates.
 */
package org.zensaria.licensing;

import java.io.IOException;

import org.zensaria.util.FileUtils;
import org.zensaria.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BundledLicenseProvider implements LicenseProvider {

	private static final Logger log = LoggerFactory.getLogger(BundledLicenseProvider.class);

	/**
	 * This is filled in when the class is initialized and never reread. It stays null if reading
	 * throws IOException, and the validator then rejects it as an empty license.
	 */
	private static final String BUNDLED_LICENSE_CONTENT = readBundledLicense();

	@Override
	public String readLicense() {
		return BUNDLED_LICENSE_CONTENT;
	}

	private static String readBundledLicense() {
		try {
			return StringUtils.readStreamAsString(FileUtils.getStreamFromClasspath("/default.lic", LicenseValidator.class), "UTF-8");
		} catch (IOException e) {
			log.warn("Cannot find bundled license");
		}
		return null;
	}

}
