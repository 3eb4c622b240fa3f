/*
 * Turns text like "A=1, B=2" into a map keyed by enum constants, and back again. Subclasses supply
 * only the name-to-constant lookup through enumValue.
 */
package org.zensaria.library.local;

import java.util.HashMap;
import java.util.Map;

import org.zensaria.util.CollectionUtils;
import org.zensaria.util.ObjectValidator;
import org.zensaria.util.StringUtils;

public abstract class EnumMapConverter<E> {

	/**
	 * Empty input gives an empty map. Each comma-separated entry must contain "=", or entries[1]
	 * throws ArrayIndexOutOfBoundsException. Only the text between the first and second "=" is
	 * kept as the value. When keys repeat, the later entry wins.
	 */
	public Map<E, String> convert(String identifiersCSV) {
		Map<E, String> result = new HashMap<E, String>();
		if (ObjectValidator.isNotEmpty(identifiersCSV)) {
			String[] identifiers = identifiersCSV.split(",");
			for (String identifier : identifiers) {
				String[] entries = identifier.split("=");
				result.put(enumValue(StringUtils.localeSafeToUppercase(entries[0].trim())), entries[1].trim());
			}
		}
		return result;
	}

	public String parseToString(Map<E, String> map) {
		return CollectionUtils.mapToCSV(map, ",", true);
	}

	/**
	 * Subclasses map a trimmed, StringUtils-uppercased key to a constant and may throw for names
	 * they don't know.
	 */
	protected abstract E enumValue(String name);
}
