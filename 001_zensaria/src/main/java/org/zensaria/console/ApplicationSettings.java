/*
 * Loads console.properties from the classpath once, at class initialization, into one shared
 * static Properties object, and offers raw, string and integer lookups over it.
 */
package org.zensaria.console;

import java.util.Properties;

public class ApplicationSettings
{
  private static Properties properties = new Properties();

  static {
    try {
      properties.load(ApplicationSettings.class.getResourceAsStream("/console.properties"));
    }
    catch (Exception e)
    {
      // a missing or unreadable properties file leaves the settings empty
    }
  }

  public static Properties getProperties() {
    return properties;
  }

  public static String getStringProperty(String name) {
    return (String)getProperties().get(name);
  }

  public static Integer getIntegerProperty(String name) {
    String strValue = getStringProperty(name);

    if (strValue != null) {
      // A missing key returns null, but a non-numeric value throws NumberFormatException.
      return Integer.valueOf(Integer.parseInt(strValue));
    }
    return null;
  }
}
