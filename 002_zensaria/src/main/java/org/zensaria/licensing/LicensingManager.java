/*
 * Keeps the application's current license in a lazily created singleton. The constructor loads the
 * license through LicenseValidator.getCurrentLicense and then schedules a background task that
 * reloads it once a day, so getLicense and isProVersion reflect the latest result. validateLicense
 * only checks supplied text and does not replace the stored license.
 */
package org.zensaria.licensing;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicensingManager {

	/**
	 * 86400 seconds is 24 hours; this value serves as both the initial delay and the gap between
	 * runs.
	 */
	private static final int LICENSE_UPDATER_INTERVAL_SEC = 86400;
	private static final Logger log = LoggerFactory.getLogger(LicensingManager.class);

	private static LicensingManager instance;

	public static enum ZensariaEdition {
		FREE, PRO;
	}

	public static enum ZensariaLicenseType {
		BETA, UNLIMITED, EVALUATION, NORMAL;
	}

	private ZensariaLicense license;
	private LicenseValidator validator = new LicenseValidator();

	/**
	 * The single thread is a daemon, so the scheduler does not keep the JVM running on shutdown.
	 */
	private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1, new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r);
			t.setDaemon(true);
			return t;
		}
	});

	/**
	 * The license is loaded before scheduling, so the first scheduled reload happens a full day
	 * after construction.
	 */
	private LicensingManager() {
		updateLicense();

		startCheckingThread();
	}

	public static LicensingManager getInstance() {
		if (instance == null) {
			instance = new LicensingManager();
		}
		return instance;
	}

	public ZensariaLicense validateLicense(String licenseBody) throws InvalidLicenseException {
		ZensariaLicense license = validator.validateProvidedLicense(licenseBody);
		return license;
	}

	/**
	 * Synchronized so that a manual update and the scheduled one cannot run at the same moment.
	 */
	public synchronized void updateLicense() {
		log.debug("Updating license");
		license = validator.getCurrentLicense();
	}

	/**
	 * FREE_LICENSE has edition FREE, so the fallback case reports false.
	 */
	public boolean isProVersion() {
		return license.getEdition() == ZensariaEdition.PRO;
	}

	public ZensariaLicense getLicense() {
		return license;
	}

	private void startCheckingThread() {
		Runnable checker = new Runnable() {
			public void run() {
				updateLicense();
			}
		};

		scheduler.scheduleWithFixedDelay(checker, LICENSE_UPDATER_INTERVAL_SEC, LICENSE_UPDATER_INTERVAL_SEC, TimeUnit.SECONDS);
	}

}
