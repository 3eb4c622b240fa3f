package org.zensaria.config.entities;

import org.zensaria.db.entities.PersistedEntity;

/**
 * One stored setting, a name-value pair. Only the value can change after construction.
 */
public class ConfigEntry extends PersistedEntity {

	private String name;
	private String value;

	public ConfigEntry(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
