/*
 * Stand-in for the host platform: evicts convert rules from the host's ConvertRule cache region.
 */
package kd.bos.service.botp.metadata;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;

public class ConvertRuleWriterProxy implements IConvertRuleWriterProxy {
	@Override
	public void clearCache(String[] ruleIds) {
		CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache("ConvertRule", new DistributeCacheHAPolicy(true, true)).remove(ruleIds);
	}
}
