package org.zensaria.update;

import java.io.InputStream;

import javax.xml.xpath.XPathExpressionException;

import org.zensaria.util.XPathUtil;
import org.zensaria.util.ZensariaThreadFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;

/**
 * Checks in the background whether a newer version is available and keeps the answer for the
 * console.
 */
public class UpdateChecker {

	private static final Logger log = LoggerFactory.getLogger(UpdateChecker.class);

	private static volatile String newAvailableVersion;

	public static void startCheckerThread() {
		Thread checkerThread = ZensariaThreadFactory.getInstance().newThread(new UpdateCheckerThread(), "UpdateChecker", true);
		checkerThread.start();
	}

	/**
	 * Reads the version from an update XML of the form
	 * &lt;update&gt;&lt;version&gt;X.Y.Z&lt;/version&gt;&lt;/update&gt;. Returns it when it is
	 * newer than currentVersion, otherwise null; the result is kept for getNewAvailableVersion.
	 */
	public static String checkForUpdate(InputStream xml, String currentVersion) {
		try {
			Node versionNode = XPathUtil.getNode(xml, "/update/version");
			String version = versionNode != null ? versionNode.getTextContent().trim() : null;
			if (version != null && version.length() > 0 && isNewer(version, currentVersion)) {
				log.info(String.format("New version %s is available", version));
				newAvailableVersion = version;
			} else {
				newAvailableVersion = null;
			}
		} catch (XPathExpressionException e) {
			log.debug("Cannot parse the update XML file. Message: " + XPathUtil.getParseExceptionMessage(e));
		}
		return newAvailableVersion;
	}

	public static String getNewAvailableVersion() {
		return newAvailableVersion;
	}

	/**
	 * Compares dot-separated version numbers part by part, e.g. 1.10.0 is newer than 1.9.2. A part
	 * counts by its leading digits, so 1.0.0-SNAPSHOT equals 1.0.0.
	 */
	private static boolean isNewer(String version, String currentVersion) {
		if (currentVersion == null) {
			return true;
		}
		String[] parts = version.split("\\.");
		String[] currentParts = currentVersion.split("\\.");
		for (int i = 0; i < Math.max(parts.length, currentParts.length); i++) {
			int part = i < parts.length ? leadingNumber(parts[i]) : 0;
			int currentPart = i < currentParts.length ? leadingNumber(currentParts[i]) : 0;
			if (part != currentPart) {
				return part > currentPart;
			}
		}
		return false;
	}

	private static int leadingNumber(String part) {
		int end = 0;
		while (end < part.length() && Character.isDigit(part.charAt(end))) {
			end++;
		}
		return end > 0 ? Integer.parseInt(part.substring(0, end)) : 0;
	}
}
