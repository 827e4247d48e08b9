/*
 * Stand-in for the host platform: the cache regions, kept in memory.
 */
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheFactory {
	private static final CacheFactory COMMON = new CacheFactory();
	private final Map<String, DistributeSessionlessCache> regions = new ConcurrentHashMap<>();

	public static CacheFactory getCommonCacheFactory() {
		return COMMON;
	}

	/**
	 * This stub ignores the policy and keeps each region as a map in this process. The platform's
	 * distributed cache is shared beyond one process.
	 */
	public DistributeSessionlessCache getDistributeSessionlessCache(String region, DistributeCacheHAPolicy policy) {
		return regions.computeIfAbsent(region, r -> new DistributeSessionlessCache());
	}
}
