/*
 * Checks the static reader of compare rule data and the clear paths on the shared "CtCpRule" cache
 * region. The first test reads rule data from version rows, directly and through the proxy the
 * service factory returns. The second test fills the region and runs each clear path in turn.
 */
package kd.bos.ctcompare.metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.service.botp.BOTPServiceFactory;
import kd.bos.service.botp.metadata.ICtCpMetadataReaderProxy;

class CtCpRuleMetadataReaderTest {

	@Test
	void loadsDataOfNewestVersionOrEmpty() {
		// Versions are inserted as 7, 9, 8, so the reader must pick the highest number (9), not
		// the last row inserted. The other rule's higher version (10) must not leak in. An unknown
		// rule gives an empty string, not null.
		TestHost.insert("T_CTBOTP_ConvertRuleVer", 7, "rule-12", "older");
		TestHost.insert("T_CTBOTP_ConvertRuleVer", 9, "rule-12", "newest");
		TestHost.insert("T_CTBOTP_ConvertRuleVer", 8, "rule-12", "middle");
		TestHost.insert("T_CTBOTP_ConvertRuleVer", 10, "other-rule", "other");

		assertEquals("newest", CtCpRuleMetadataReader.loadCtConvertRule("rule-12"));
		assertEquals("", CtCpRuleMetadataReader.loadCtConvertRule("no-such-rule"));
		ICtCpMetadataReaderProxy proxy = BOTPServiceFactory.getSingletonService(ICtCpMetadataReaderProxy.class);
		assertEquals("newest", proxy.loadCtCpRule("rule-12"));
	}

	@Test
	void everyClearEmptiesTheRuleCache() {
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("CtCpRule",
				new DistributeCacheHAPolicy(true, true));
		// The writer's clear is given a key that is not cached, yet both entries must vanish, so
		// every path is expected to empty the whole region.
		Runnable[] clears = { CtCpRuleMetadataReader::clearAllCtConvertRuleCache,
				() -> new CtCpRuleMetadataReaderProxy().clearAllCtCpRuleCache(),
				() -> CtCpRuleWriter.clearCache(new String[] { "other" }) };
		for (Runnable clear : clears) {
			cache.put("a", "rule a");
			cache.put("b", "rule b");
			clear.run();
			assertNull(cache.get("a"));
			assertNull(cache.get("b"));
		}
	}
}
