/*
 * Tests CtCpRuleReader against host rows set up once: rule rows with source and target entity, a
 * type flag and a tenant path, plus saved data for each rule. One rule's data is then overwritten
 * with text that is not a rule. Rules are read by id, as XML, by source and target pair, and by
 * tenant path. The last test sets the appgroup property: while the group's "_g1" tables are empty
 * the plain tables answer, and once they hold rows, only those rows count.
 */
package kd.bos.ctcompare.metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlParameter;

class CtCpRuleReaderTest {

	/**
	 * Kept so loadsSavedRulesById can compare the rule read back, field by field, with the one
	 * saved.
	 */
	private static final CtCpRuleMetadata SAVED = CtCpRuleTemplateTest.sampleRule("8001", "pm_order8");
	private final CtCpRuleReader reader = new CtCpRuleReader();

	/** 8001 and 8002 (FType '2') on tenant path TP1, 8003 on TP2, 8004 on TP1 with unreadable data. */
	@BeforeAll
	static void host() {
		TestHost.login();
		TestHost.insert("t_meta_entitydesign", "pm_order8", 7, "app-8", "ct");
		TestHost.insert("T_CTBOTP_TenantPath", "TP1", "app1", "dc1", "app2", "dc2");
		TestHost.insert("T_CTBOTP_TenantPath", "TP2", "app1", "dc1", "app3", "dc3");
		// Each entry is id, type flag and tenant path. 8004 appears wherever only rule rows are
		// read and is dropped wherever rule data must be parsed.
		String[][] rules = { { "8001", "1", "TP1" }, { "8002", "2", "TP1" }, { "8003", "1", "TP2" }, { "8004", "2", "TP1" } };
		for (String[] rule : rules) {
			TestHost.insert("T_CTBOTP_ConvertRule", rule[0], "pm_order8", "pm_receipt", rule[1]);
			TestHost.insert("T_CTBOTP_ConvertRule_S", rule[0], rule[2]);
			CtCpRuleWriter.save(rule[0].equals("8001") ? SAVED : CtCpRuleTemplateTest.sampleRule(rule[0], "pm_order8"));
		}
		// Breaks 8004's data after saving it, so loadMetas and loadRules must skip that rule
		// rather than fail.
		DB.execute(DBRoute.base, "UPDATE T_CTCOMPARE_RULE SET FData = ? WHERE FID = ?",
				new SqlParameter(":FData", 12, "not a rule"), new SqlParameter(":FID", 12, "8004"));
	}

	private static List<String> ids(List<CtCpRuleMetadata> rules) {
		return rules.stream().map(CtCpRuleMetadata::getId).sorted().collect(Collectors.toList());
	}

	/**
	 * Tenant path TP1 links app1/dc1 to app2/dc2, so this pair finds only rules on TP1; 8003 sits
	 * on TP2 (app3/dc3).
	 */
	private List<String> tenantPathIds(boolean runtime) {
		return reader.loadRuleIds("app1", "dc1", "pm_order8", "app2", "dc2", "pm_receipt", runtime);
	}

	@Test
	void loadsSavedRulesById() {
		CtCpRuleMetadata rule = reader.loadMeta("8001", false);

		CtCpRuleTemplateTest.assertSameRule(SAVED, rule);
		assertEquals("app-8", rule.getBizappId());
		assertEquals("1001", rule.getModifierId());
		// 1001 is the user set by TestHost.login, so the saving user is expected back as modifier.
		assertTrue(rule.getModifyDate().after(rule.getCreateDate()) || rule.getModifyDate().equals(rule.getCreateDate()));
		assertNull(reader.loadMeta("no-such-rule", true, false));
		// Unknown ids give null from loadMeta and are skipped by batchLoadMeta, which keeps the
		// rest in order.
		assertEquals(List.of("8001", "8003"), ids(reader.batchLoadMeta(new String[] { "8001", "no-such-rule", "8003" }, false)));
	}

	@Test
	void buildsXmlOfSavedRuleOrEmpty() {
		String xml = reader.buildXml("8001", false, false);

		assertTrue(xml.contains("<id>8001</id>") && xml.contains("<sEntityKey>pm_order8</sEntityKey>"), xml);
		assertEquals("", reader.buildXml("no-such-rule", false, false));
	}

	@Test
	void findsRulesBySourceAndTarget() {
		assertEquals(List.of("8001", "8002", "8003", "8004"), reader.loadRuleIds("pm_order8", "pm_receipt", false));
		// With runtime true, rules whose type flag is '2' (8002 and 8004) drop out.
		assertEquals(List.of("8001", "8003"), reader.loadRuleIds("pm_order8", "pm_receipt", true));
		// loadMetas keeps 8002 despite its flag and drops only the unreadable 8004.
		assertEquals(List.of("8001", "8002", "8003"), ids(reader.loadMetas("pm_order8", "pm_receipt")));
	}

	@Test
	void findsRulesByTenantPath() {
		assertEquals(List.of("8001", "8002", "8004"), tenantPathIds(false));
		assertEquals(List.of("8001"), tenantPathIds(true));
		assertEquals(List.of(), reader.loadRuleIds("app1", "dc1", "pm_order8", "app9", "dc2", "pm_receipt", false));
		assertEquals(List.of("8001", "8002"), ids(reader.loadMetas("app1", "dc1", "pm_order8", "app2", "dc2", "pm_receipt")));
		// loadRules drops both 8002 (flag '2') and 8004 (unreadable), leaving 8001.
		assertEquals(List.of("8001"), reader.loadRules("app1", "dc1", "pm_order8", "app2", "dc2", "pm_receipt").stream()
				.map(rule -> rule.getId()).collect(Collectors.toList()));
	}

	@Test
	void grayGroupReadsItsTablesFirstThenPlainOnes() {
		for (String table : new String[] { "T_CTBOTP_ConvertRule", "T_CTBOTP_ConvertRule_S", "T_CTCOMPARE_RULE" }) {
			// The group copies get the same columns but no rows, so the reader's answers below
			// must match the plain tables exactly.
			DB.execute(DBRoute.base, "CREATE TABLE " + table + "_g1 AS SELECT * FROM " + table + " WITH NO DATA");
		}
		System.setProperty("appgroup", "g1");
		try {
			assertEquals(List.of("8001", "8002", "8003", "8004"), reader.loadRuleIds("pm_order8", "pm_receipt", false));
			assertEquals(List.of("8001", "8002", "8004"), tenantPathIds(false));
			assertEquals("1001", reader.loadMeta("8001", false).getModifierId());

			TestHost.insert("T_CTBOTP_ConvertRule_g1", "8003", "pm_order8", "pm_receipt", "1");
			TestHost.insert("T_CTBOTP_ConvertRule_S_g1", "8003", "TP1");
			DB.execute(DBRoute.base, "INSERT INTO T_CTCOMPARE_RULE_g1 SELECT * FROM T_CTCOMPARE_RULE WHERE FID = ?",
					new SqlParameter(":FID", 12, "8001"));
			// The modifier is changed only in the group copy, so getting 42 instead of 1001 proves
			// that loadMeta read the group's table.
			DB.execute(DBRoute.base, "UPDATE T_CTCOMPARE_RULE_g1 SET FModifierId = ?", new SqlParameter(":FModifierId", -5, 42L));

			// Only 8003 is in the group's rule table, so the plain rows 8001, 8002 and 8004 no
			// longer count. The tenant path query finds 8003 because the group's path table puts
			// it on TP1.
			assertEquals(List.of("8003"), reader.loadRuleIds("pm_order8", "pm_receipt", false));
			assertEquals(List.of("8003"), tenantPathIds(false));
			assertEquals("42", reader.loadMeta("8001", false).getModifierId());
		} finally {
			// Cleared in finally so that other tests read the plain tables again.
			System.clearProperty("appgroup");
		}
	}
}
