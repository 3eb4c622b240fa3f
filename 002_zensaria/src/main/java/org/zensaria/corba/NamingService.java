/*
 * Launches the JDK's tnameserv naming service as a child process on the shared CORBA port, and
 * later kills it. The started Process is kept in a static field, so stop acts only after a
 * successful start and does nothing otherwise.
 */
package org.zensaria.corba;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NamingService {

	private static final Logger log = LoggerFactory.getLogger(NamingService.class);

	private static Process nsProcess;

	public static void start() {
		String JAVA_HOME = System.getProperty("java.home");
		String sep = System.getProperty("file.separator");

		// Builds, for example, <java.home>/bin/tnameserv -ORBInitialPort 23423, using the
		// platform's separator.
		String cmd = JAVA_HOME + sep + "bin" + sep + "tnameserv -ORBInitialPort " + CorbaConstants.PORT;
		log.info("Starting Corba Naming service on port " + CorbaConstants.PORT);
		try {
			log.debug(String.format("Executing: %s", cmd));
			nsProcess = Runtime.getRuntime().exec(cmd);
		} catch (IOException e) {
			// A failed exec aborts server startup as an unchecked exception.
			throw new RuntimeException("Cannot start 'tnameserv' tool. Message: " + e.getMessage());
		}

	}

	public static void stop() {
		if (nsProcess != null)
			nsProcess.destroy();
	}

}
