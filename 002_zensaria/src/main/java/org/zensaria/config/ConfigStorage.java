/*
 * Storage contract: read every configuration value as a name-to-value map, or store one.
 */
package org.zensaria.config;

import java.util.Map;

public abstract interface ConfigStorage
{
  public abstract Map<String, String> readAllConfigurationValues();

  public abstract void storeValue(String name, String value);
}
