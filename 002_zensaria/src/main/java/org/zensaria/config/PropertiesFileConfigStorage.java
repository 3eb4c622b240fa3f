/*
 * Loads key/value settings once from the classpath resource /configuration.properties into an
 * in-memory Properties object and hands them out as a string map; storeValue changes only that
 * in-memory copy and never writes back to the resource.
 */
package org.zensaria.config;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class PropertiesFileConfigStorage implements ConfigStorage {

	private Properties properties = new Properties();

	public PropertiesFileConfigStorage() {
		// When the resource is missing, getResourceAsStream yields null and load throws; the catch
		// swallows it, leaving properties empty so readAllConfigurationValues returns an empty
		// map.
		try (InputStream in = PropertiesFileConfigStorage.class.getResourceAsStream("/configuration.properties")) {
			properties.load(in);
		} catch (Exception e) {
			// configuration file does not exist
		}
	}

	@Override
	public Map<String, String> readAllConfigurationValues() {
		Map<String, String> values = new HashMap<String, String>();
		for (Map.Entry<Object, Object> value : properties.entrySet()) {
			values.put(value.getKey().toString(), value.getValue().toString());
		}
		return values;
	}

	@Override
	public void storeValue(String name, String value) {
		properties.put(name, value);
	}

}
