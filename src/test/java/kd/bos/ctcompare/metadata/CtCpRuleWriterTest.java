/*
 * Tests how rules are saved: CtCpRuleWriter.save from a map or from a rule object, the DAO plug-in
 * path through MetadataWriter, syncRuleSave, and deploying a DesignCtCpRuleMeta. The checks look
 * at the rule, locale and version rows, the tables named in the rule, and the "CtCpRule" and
 * "ConvertRule" cache regions. TestHost.login makes 1001 the expected modifier. The design row for
 * pm_order5 supplies the business app and subsystem.
 */
package kd.bos.ctcompare.metadata;

import static kd.bos.ctcompare.metadata.TestHost.column;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.db.DB;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetadataWriter;

class CtCpRuleWriterTest {

	@BeforeAll
	static void host() {
		TestHost.login();
		// app-5 and 7 are what the first save is expected to copy into FBizAppId and FSubsysId for
		// a rule whose source entity is pm_order5.
		TestHost.insert("t_meta_entitydesign", "pm_order5", 7, "app-5", "ct");
	}

	private static DistributeSessionlessCache cache(String region) {
		return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(region, new DistributeCacheHAPolicy(true, true));
	}

	@Test
	void savesDesignLocaleVersionRowsAndTables() {
		CtCpRuleMetadata rule = CtCpRuleTemplateTest.sampleRule("5001", "pm_order5");
		// 5002 is never saved, yet its entry must go, so a save is expected to clear the whole
		// region, not only the saved id.
		cache("CtCpRule").put("5002", "other rule");

		Map<String, Object> result = CtCpRuleWriter.save(new CtCpRuleTemplate().serializeToMap(rule));

		assertEquals(true, result.get("success"));
		assertNull(cache("CtCpRule").get("5002"));
		// Fields are joined with '|' so that one string checks app, subsystem, entity keys,
		// enabled flag, compare types and modifier together.
		assertEquals(List.of("app-5|7|pm_order5|pm_receipt|TRUE|1,2|1001"), column("SELECT d.FBizAppId || '|' || FSubsysId || '|'"
				+ " || FSEntityKey || '|' || FTEntityKey || '|' || FEnabled || '|' || FCompareType || '|' || FModifierId"
				+ " FROM T_CTCOMPARE_RULE d JOIN t_meta_entitydesign e ON e.FNumber = d.FSEntityKey WHERE FID = ?", "5001"));
		// One row per locale, ordered by locale id. The zh_CN target name is missing, so COALESCE
		// shows it as 'null'.
		assertEquals(List.of("en_US|Compare plan 5001|Purchase order|Receipt", "zh_CN|对比方案|采购订单|null"), column("SELECT FLocaleId"
				+ " || '|' || FName || '|' || FSEntityName || '|' || COALESCE(FTEntityName, 'null') FROM T_CTCOMPARE_RULE_L WHERE FID = ? ORDER BY FLocaleId", "5001"));
		// The current version id links the rule row to its version row, which holds the scheme id,
		// the compare types and the data with the table names.
		String verId = column("SELECT FCurrentVerId FROM T_CTCOMPARE_RULE WHERE FID = ?", "5001").get(0);
		assertEquals(List.of("5001|1,2|1001"), column("SELECT FCpSchemeId || '|' || FCompareType || '|' || FModifier FROM T_CTCOMPARE_RULEVER WHERE FId = ?", verId));
		assertTrue(column("SELECT FDATA_TAG FROM T_CTCOMPARE_RULEVER WHERE FId = ?", verId).get(0).contains("\"billCpTaskTb\":\"t_cp_rst_5001\""));
		// Saving also builds the tables and indexes named in the schema config.
		assertTrue(DB.exitsTable(TestHost.ROUTE, "T_CP_RST_5001"));
		assertTrue(DB.exitsIndex(TestHost.ROUTE, null, "IDX_CP_BATCH_5001_STS"));

		rule.getRuleElement().setEnabled(false);
		rule.setBizappId("own-app");
		// The second save replaces the rule row: it is disabled, and the rule's own app id is kept
		// instead of app-5. There are still two locale rows, but a second version row is added and
		// the current version id moves to it.
		CtCpRuleWriter.save(rule);

		assertEquals(List.of("FALSE|own-app"), column("SELECT FEnabled || '|' || FBizAppId FROM T_CTCOMPARE_RULE WHERE FID = ?", "5001"));
		assertEquals(List.of("2"), column("SELECT COUNT(*) FROM T_CTCOMPARE_RULE_L WHERE FID = ?", "5001"));
		assertEquals(List.of("2"), column("SELECT COUNT(*) FROM T_CTCOMPARE_RULEVER WHERE FCpSchemeId = ?", "5001"));
		assertFalse(verId.equals(column("SELECT FCurrentVerId FROM T_CTCOMPARE_RULE WHERE FID = ?", "5001").get(0)));
	}

	@Test
	void daoPlugInEvictsSavedRulesAndMasterOfExtension() {
		CtCpRuleMetadata rule = CtCpRuleTemplateTest.sampleRule("5011", "pm_order5");
		// Dev type 2 with master 5010: the plug-in is expected to evict the master and the saved
		// 5011 but leave the unrelated 5012.
		rule.setDevType("2");
		rule.setMasterId("5010");
		for (String id : new String[] { "5010", "5011", "5012" }) {
			cache("CtCpRule").put(id, "rule " + id);
		}

		new MetadataWriter("CtCpRuleModel").save(new AbstractMetadata[] { rule });

		assertNull(cache("CtCpRule").get("5010"));
		assertNull(cache("CtCpRule").get("5011"));
		assertEquals("rule 5012", cache("CtCpRule").get("5012"));
	}

	@Test
	void syncSaveStampsTodayAndWritesNoVersion() {
		CtCpRuleMetadata first = new CtCpRuleTemplate().CreateBlankRule();
		first.setId("5021");
		CtCpRuleMetadata second = new CtCpRuleTemplate().CreateBlankRule();
		second.setId("5022");

		// Both rules must get today's modify date, and unlike save, no version rows.
		CtCpRuleWriter.syncRuleSave(new CtCpRuleMetadata[] { first, second });

		assertEquals(List.of(LocalDate.now().toString(), LocalDate.now().toString()),
				column("SELECT CAST(FModifyDate AS DATE) FROM T_CTCOMPARE_RULE WHERE FID IN (?, ?)", "5021", "5022"));
		assertEquals(List.of("0"), column("SELECT COUNT(*) FROM T_CTCOMPARE_RULEVER WHERE FCpSchemeId IN (?, ?)", "5021", "5022"));
	}

	@Test
	void deployStampsModifierAndEvictsHostConvertRule() {
		cache("ConvertRule").put("5031", "convert rule");
		DesignCtCpRuleMeta design = new DesignCtCpRuleMeta();
		design.setId("5031");

		// Deploying is expected to stamp the login user and the current time, and to evict the
		// same id from the "ConvertRule" region.
		design.deployMetadata();

		assertEquals(1001L, design.getModifierId());
		assertTrue(System.currentTimeMillis() - design.getModifyDate().getTime() < 60_000);
		assertNull(cache("ConvertRule").get("5031"));
	}
}
