/*
 * Map whose String keys are lower-cased on put and get, so lookups ignore case; keys must be
 * non-null.
 */
package org.zensaria.util;

import java.util.LinkedHashMap;

public class CaseInsensitiveMap<V> extends LinkedHashMap<String, V> {

	private static final long serialVersionUID = 1741026453099609195L;

	@Override
	public V put(String key, V value) {
		return super.put(StringUtils.localeSafeToLowercase(key.toString()), value);
	}

	@Override
	public V get(Object key) {
		return super.get(StringUtils.localeSafeToLowercase(key.toString()));
	}
}
