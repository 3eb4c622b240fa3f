/*
 * Turns the config table's entries into a name-to-value map for reading, and writes a single value
 * by updating the entry with that name or creating one when none exists.
 */
package org.zensaria.config;

import java.util.HashMap;
import java.util.Map;

import org.zensaria.config.dao.ConfigEntryDAO;
import org.zensaria.config.entities.ConfigEntry;
import org.zensaria.db.dao.DAOFactory;

/**
 * Configuration kept in the config table. Every storeValue is written at once, so the values
 * survive a restart.
 */
public class DatabaseConfigStorage implements ConfigStorage {

	@Override
	public Map<String, String> readAllConfigurationValues() {
		Map<String, String> values = new HashMap<String, String>();
		for (ConfigEntry entry : DAOFactory.getConfigEntryDAO().findAllConfigEntries()) {
			// If a name repeats, the value of the last entry read wins.
			values.put(entry.getName(), entry.getValue());
		}
		return values;
	}

	@Override
	public void storeValue(String name, String value) {
		ConfigEntryDAO dao = DAOFactory.getConfigEntryDAO();
		ConfigEntry entry = dao.findConfigEntryByName(name);
		if (entry == null) {
			dao.create(new ConfigEntry(name, value));
		} else {
			entry.setValue(value);
			dao.update(entry);
		}
	}

}
