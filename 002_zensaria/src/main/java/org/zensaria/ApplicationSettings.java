/*
 * Loads zensaria.properties from the classpath once, during class initialization, and answers
 * every lookup from that one shared Properties object.
 */
package org.zensaria;

import java.util.Properties;

public class ApplicationSettings {
    private static Properties properties = new Properties();

    static {
        // A missing or unreadable zensaria.properties is ignored, so every lookup returns null,
        // including VERSION and CHANGESET.
        try {
            properties.load(ApplicationSettings.class.getResourceAsStream("/zensaria.properties"));
        } catch (Exception e) {
        }
    }

    public static Properties getProperties() {
        return properties;
    }

    public static String getStringProperty(String name) {
        return (String) getProperties().get(name);
    }

    /**
     * Returns null for a missing key; a value that is not a decimal integer makes Integer.valueOf
     * throw NumberFormatException.
     */
    public static Integer getIntegerProperty(String name) {
        String strValue = getStringProperty(name);
        if (strValue != null)
            return Integer.valueOf(strValue);
        else {
            return null;
        }
    }

}
