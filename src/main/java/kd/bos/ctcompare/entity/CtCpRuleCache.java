/*
 * The cache of compare rules, the "CtCpRule" region, shared with CtCpRuleMetaDaoPlugin, which
 * evicts the rules it saves from it.
 */
package kd.bos.ctcompare.entity;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;

/**
 * 对比方案缓存
 */
public class CtCpRuleCache {

	private static final String CACHE_REGION = "CtCpRule";

	/**
	 * 清除全部对比方案缓存
	 */
	public static void clearAllConvertRuleCache() {
		CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(CACHE_REGION, new DistributeCacheHAPolicy(true, true))
				.clear();
	}
}
