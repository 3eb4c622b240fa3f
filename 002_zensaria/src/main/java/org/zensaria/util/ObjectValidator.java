package org.zensaria.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * Static checks for empty values. Null, a String that is empty after trim(), and an empty
 * collection, map or array all count as empty. Any other non-null object is not empty.
 */
public class ObjectValidator {

	public static boolean isEmpty(Object value) {
		if (value == null) {
			return true;
		}
		if (value instanceof String) {
			return ((String) value).trim().length() == 0;
		}
		if (value instanceof Collection) {
			return ((Collection<?>) value).isEmpty();
		}
		if (value instanceof Map) {
			return ((Map<?, ?>) value).isEmpty();
		}
		if (value.getClass().isArray()) {
			return Array.getLength(value) == 0;
		}
		return false;
	}

	public static boolean isNotEmpty(Object value) {
		return !isEmpty(value);
	}

	public static boolean isNotNullNorEmpty(Collection<?> collection) {
		return collection != null && !collection.isEmpty();
	}
}
