package org.zensaria.config.dao;

import java.util.List;

import org.zensaria.config.entities.ConfigEntry;
import org.zensaria.db.dao.GenericDAO;

/**
 * Configuration entry DAO
 */
public interface ConfigEntryDAO extends GenericDAO<ConfigEntry> {
	/**
	 * Find a configuration entry by name
	 * @param name entry name
	 * @return config entry or null if not found
	 */
	public ConfigEntry findConfigEntryByName(String name);
	
	/**
	 * Find all configuration entries
	 * @return all configuration entries
	 */
	public List<ConfigEntry> findAllConfigEntries();
}
