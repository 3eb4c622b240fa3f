/*
 * Downloads the text named by the "update_url" setting and, when text arrives, passes it as UTF-8
 * bytes to UpdateChecker with the server's version. Being a Runnable, it can run on its own
 * thread; failed fetches are only logged at debug level.
 */
package org.zensaria.update;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.zensaria.ApplicationSettings;
import org.zensaria.MediaServer;
import org.zensaria.util.HttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateCheckerThread
  implements Runnable
{
  private static final Logger log = LoggerFactory.getLogger(UpdateCheckerThread.class);
  /**
   * Read once at class initialisation, so each run uses the same URL.
   */
  private static final String XML_URL = ApplicationSettings.getStringProperty("update_url");

  public void run() {
    try {
      log.info("Checking if a new version is available");
      String xml = HttpClient.retrieveTextFileFromURL(XML_URL, "UTF-8");
      // A null reply skips the check without logging.
      if (xml != null) {
        // getBytes("UTF-8") encodes with UTF-8 before the parser reads it.
        // The result is kept by UpdateChecker; the console reads it through getNewAvailableVersion.
        UpdateChecker.checkForUpdate(new ByteArrayInputStream(xml.getBytes("UTF-8")), MediaServer.VERSION);
      }
    }
    catch (FileNotFoundException e) {
      log.debug("Cannot find the update XML file. Message: " + e.getMessage());
    }
    catch (IOException e) {
      log.debug("Cannot retrieve the update XML file. Message: " + e.getMessage());
    }
  }
}
