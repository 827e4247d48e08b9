/*
 * Stand-in for the host platform: one in-memory cache region.
 */
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DistributeSessionlessCache {
	/**
	 * Entries here live only in this process's memory, unlike the platform's distributed region.
	 */
	private final Map<String, Object> entries = new ConcurrentHashMap<>();

	public void put(String key, Object value) {
		entries.put(key, value);
	}

	public Object get(String key) {
		return entries.get(key);
	}

	public void remove(String... keys) {
		for (String key : keys) {
			entries.remove(key);
		}
	}

	public void clear() {
		entries.clear();
	}
}
