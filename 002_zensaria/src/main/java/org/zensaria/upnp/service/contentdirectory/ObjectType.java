/*
 * Selects which kinds of directory object a browse may return; ALL counts as both containers and
 * items.
 */
package org.zensaria.upnp.service.contentdirectory;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public enum ObjectType {
	CONTAINERS, ITEMS, ALL;

	public boolean supportsContainers() {
		return getContainerTypes().contains(this);
	}

	public boolean supportsItems() {
		return getItemTypes().contains(this);
	}

	/**
	 * Each call builds a fresh set, so a caller that modifies the returned set does not affect
	 * later calls.
	 */
	public static Set<ObjectType> getItemTypes() {
		return new HashSet<ObjectType>(Arrays.asList(new ObjectType[] { ITEMS, ALL }));
	}

	public static Set<ObjectType> getContainerTypes() {
		return new HashSet<ObjectType>(Arrays.asList(new ObjectType[] { CONTAINERS, ALL }));
	}

	public static Set<ObjectType> getAllTypes() {
		return new HashSet<ObjectType>(Arrays.asList(new ObjectType[] { CONTAINERS, ITEMS, ALL }));
	}
}
