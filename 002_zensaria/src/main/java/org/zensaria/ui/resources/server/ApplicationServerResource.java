/*
 * Builds the application details response from the update checker, the version constant, the
 * database update id and the current license. A license block is attached only when the edition is
 * not FREE. Email and name pass through the overridable includePersonalDetails hook, and bundled
 * licenses leave email, name and id null.
 */
package org.zensaria.ui.resources.server;

import org.zensaria.MediaServer;
import org.zensaria.config.Configuration;
import org.zensaria.licensing.LicensingManager;
import org.zensaria.licensing.ZensariaLicense;
import org.zensaria.restlet.AbstractServerResource;
import org.zensaria.ui.representation.ApplicationRepresentation;
import org.zensaria.ui.representation.LicenseRepresentation;
import org.zensaria.ui.resources.ApplicationResource;
import org.zensaria.update.UpdateChecker;

public class ApplicationServerResource extends AbstractServerResource implements ApplicationResource {
	@Override
	public ApplicationRepresentation load() {
		ApplicationRepresentation rep = new ApplicationRepresentation();
		rep.setUpdateVersionAvailable(UpdateChecker.getNewAvailableVersion());
		rep.setVersion(MediaServer.VERSION);
		rep.setDatabaseUpdateId(Configuration.getDatabaseUpdateId().toString());
		ZensariaLicense lic = LicensingManager.getInstance().getLicense();
		rep.setEdition(lic.getEdition());
		if (lic.getEdition() != LicensingManager.ZensariaEdition.FREE) {
			rep.setLicense(buildLicense(lic));
		}
		return rep;
	}

	private LicenseRepresentation buildLicense(ZensariaLicense lic) {
		LicenseRepresentation rep = new LicenseRepresentation();
		if (includePersonalDetails()) {
			rep.setEmail(lic.isBundled() ? null : lic.getEmail());
		}
		rep.setExpiresInMinutes(getExpiresInMinutes(lic.getRemainingMillis()));
		rep.setId(lic.isBundled() ? null : lic.getId());
		if (includePersonalDetails()) {
			rep.setName(lic.isBundled() ? null : lic.getName());
		}
		rep.setType(lic.getType());
		return rep;
	}

	/**
	 * Returns true here, so email and name are filled in unless a subclass overrides this to leave
	 * them unset.
	 */
	protected boolean includePersonalDetails() {
		return true;
	}

	private Integer getExpiresInMinutes(Long milliseconds) {
		// Integer division truncates, so 119999 ms gives 1 minute. A null remaining time stays
		// null.
		return milliseconds != null ? new Integer(new Long(milliseconds.longValue() / 60000L).intValue()) : null;
	}
}
