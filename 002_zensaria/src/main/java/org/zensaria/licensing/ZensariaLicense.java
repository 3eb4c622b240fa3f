/*
 * Holds the fields read from a validated license together with the milliseconds left at validation
 * time. Values are set only in the constructor and exposed only through getters.
 */
package org.zensaria.licensing;

public class ZensariaLicense {

	/**
	 * Only the FREE edition is set; every other field is null, so getType returns null and
	 * isBundled returns true.
	 */
	public static final ZensariaLicense FREE_LICENSE = new ZensariaLicense(null, LicensingManager.ZensariaEdition.FREE, null, null, null, null, null);

	private LicensingManager.ZensariaEdition edition;
	private LicensingManager.ZensariaLicenseType type;
	private String name;
	private String email;
	private String id;
	private String version;
	/**
	 * This value is taken once from Validator.getTimeRemaining and never recalculated. It is null
	 * for FREE_LICENSE.
	 */
	private Long remainingMillis;

	public ZensariaLicense(String id, LicensingManager.ZensariaEdition edition, LicensingManager.ZensariaLicenseType type, String name, String email, String version, Long remainingMillis) {
		super();
		this.id = id;
		this.edition = edition;
		this.type = type;
		this.name = name;
		this.email = email;
		this.version = version;
		this.remainingMillis = remainingMillis;
	}

	/**
	 * Returns true for a null type (as in FREE_LICENSE), BETA or EVALUATION, and false for
	 * UNLIMITED or NORMAL.
	 */
	public boolean isBundled() {
		return type == null || type == LicensingManager.ZensariaLicenseType.BETA || type == LicensingManager.ZensariaLicenseType.EVALUATION;
	}

	public LicensingManager.ZensariaEdition getEdition() {
		return edition;
	}

	public LicensingManager.ZensariaLicenseType getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public String getId() {
		return id;
	}

	public String getVersion() {
		return version;
	}

	public Long getRemainingMillis() {
		return remainingMillis;
	}
}
