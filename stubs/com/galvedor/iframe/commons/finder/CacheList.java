/*
 * Stand-in for the missing framework (com.galvedor.iframe), written from this project's callers:
 * the framework's in-memory cache, whose keys are kept by group so that a group can be flushed.
 */
package com.galvedor.iframe.commons.finder;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CacheList {

	private static final CacheList instance = new CacheList();

	private final Map<Object, Object> objects = new ConcurrentHashMap<>();

	private final Map<Object, Set<Object>> groups = new ConcurrentHashMap<>();

	public static CacheList getInstance() {
		return instance;
	}

	public Object getObject(Object key) {
		return objects.get(key);
	}

	// The last argument (whether the entry may be flushed) is kept by the framework's callers only.
	public void putObject(Object group, Object key, Object value, boolean flushable) {
		groups.computeIfAbsent(group, g -> ConcurrentHashMap.newKeySet()).add(key);
		objects.put(key, value);
	}

	public void flushKey(Object key) {
		objects.remove(key);
	}

	public void flushGroup(Object group) {
		Set<Object> keys = groups.remove(group);
		if (keys != null) {
			objects.keySet().removeAll(keys);
		}
	}
}
