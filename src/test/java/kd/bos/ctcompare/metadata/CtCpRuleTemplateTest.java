/*
 * Tests CtCpRuleTemplate: what a blank rule holds, and that a rule survives each round trip. The
 * trips are through a map, through XML in full or as a difference from a base rule, and through
 * JSON. sampleRule and assertSameRule are shared with the reader and writer tests, which save
 * rules built here and compare what they read back.
 */
package kd.bos.ctcompare.metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.ctcompare.entity.CtCpRuleElement;

class CtCpRuleTemplateTest {

	private final CtCpRuleTemplate template = new CtCpRuleTemplate();

	/** A rule with ids, entity keys, two name locales and table names. */
	static CtCpRuleMetadata sampleRule(String id, String sourceEntity) {
		// Starting from a blank rule keeps its zh_CN name "对比方案" beside the en_US name set here.
		// The writer test expects a locale row for each.
		CtCpRuleMetadata rule = new CtCpRuleTemplate().CreateBlankRule();
		rule.setId(id);
		rule.getName().setItem("en_US", "Compare plan " + id);
		CtCpRuleElement element = rule.getRuleElement();
		element.setsEntityKey(sourceEntity);
		element.settEntityKey("pm_receipt");
		element.getsEntityName().setItem("zh_CN", "采购订单");
		element.getsEntityName().setItem("en_US", "Purchase order");
		// The target name gets no zh_CN text, so the writer test expects a null target name in the
		// zh_CN locale row.
		element.gettEntityName().setItem("en_US", "Receipt");
		element.setEnabled(true);
		element.setCompareTypes("1,2");
		// Table names carry the rule id, so rule 5001 gets t_cp_rst_5001 and t_cp_batch_5001, its
		// own result and batch tables.
		element.getCtCpSchemaConfig().setBillCpTaskTb("t_cp_rst_" + id);
		element.getCtCpSchemaConfig().setCpTaskBatchTb("t_cp_batch_" + id);
		return rule;
	}

	/**
	 * Compares ids, model and dev type, names, entity keys and names, the enabled flag, job and
	 * plan ids, and both table names. No other field is compared.
	 */
	static void assertSameRule(CtCpRuleMetadata expected, CtCpRuleMetadata actual) {
		CtCpRuleElement want = expected.getRuleElement();
		CtCpRuleElement got = actual.getRuleElement();
		assertEquals(expected.getId(), actual.getId());
		assertEquals(expected.getModelType(), actual.getModelType());
		assertEquals(expected.getDevType(), actual.getDevType());
		assertEquals(expected.getName(), actual.getName());
		assertEquals(want.getsEntityKey(), got.getsEntityKey());
		assertEquals(want.gettEntityKey(), got.gettEntityKey());
		assertEquals(want.getsEntityName(), got.getsEntityName());
		assertEquals(want.gettEntityName(), got.gettEntityName());
		assertEquals(want.isEnabled(), got.isEnabled());
		assertEquals(want.getJobId(), got.getJobId());
		assertEquals(want.getPlanId(), got.getPlanId());
		assertEquals(want.getCtCpSchemaConfig().getBillCpTaskTb(), got.getCtCpSchemaConfig().getBillCpTaskTb());
		assertEquals(want.getCtCpSchemaConfig().getCpTaskBatchTb(), got.getCtCpSchemaConfig().getCpTaskBatchTb());
	}

	@Test
	void createsBlankRuleWithFreshIds() {
		CtCpRuleMetadata rule = template.CreateBlankRule();
		CtCpRuleMetadata other = template.CreateBlankRule();

		assertEquals("CtCpRuleModel", rule.getModelType());
		assertEquals("对比方案", rule.getName().getItem("zh_CN"));
		assertEquals("0", rule.getDevType());
		assertEquals(0, rule.getSubSysId());
		assertEquals("", rule.getBizappId());
		assertFalse(rule.getRuleElement().isEnabled());
		// A blank rule must already carry a job id, and two blank rules must get different job and
		// plan ids.
		assertNotNull(rule.getRuleElement().getJobId());
		assertNotEquals(rule.getRuleElement().getJobId(), other.getRuleElement().getJobId());
		assertNotEquals(rule.getRuleElement().getPlanId(), other.getRuleElement().getPlanId());
	}

	@Test
	void mapHoldsRuleElementAndReadsBack() {
		CtCpRuleMetadata rule = sampleRule("2001", "pm_order");
		Map<String, Object> map = template.serializeToMap(rule);

		assertEquals("2001", map.get("id"));
		assertEquals("pm_order", ((Map<?, ?>) map.get("ruleElement")).get("sEntityKey"));
		// The map keeps the rule body under "ruleElement"; reading it back with a null base must
		// give an equal rule.
		assertSameRule(rule, template.deserializeFromMap(map, null));
	}

	@Test
	void diffXmlReadsBackWithAndWithoutIgnoringKeys() {
		CtCpRuleMetadata base = sampleRule("2002", "pm_order");
		CtCpRuleMetadata rule = sampleRule("2002", "pm_order");
		// Only the target key differs from the base, so the diff XML must hold pm_invoice and must
		// not repeat the unchanged source key pm_order.
		rule.getRuleElement().settEntityKey("pm_invoice");
		String fullXml = template.buildDiffXml(rule, null, false);
		String diffXml = template.buildDiffXml(rule, base, false);

		assertTrue(diffXml.contains("pm_invoice"));
		assertFalse(diffXml.contains("pm_order"));
		// Each XML form must read back the same with BOTP_METADATA_DESERIALIZE_IGNORE_PK set to
		// false or true. The diff is read against the same base it was built from.
		for (String ignorePk : new String[] { "false", "true" }) {
			System.setProperty("BOTP_METADATA_DESERIALIZE_IGNORE_PK", ignorePk);
			try {
				assertSameRule(rule, template.getMetadata(fullXml, null));
				assertSameRule(rule, template.getMetadata(diffXml, base));
			} finally {
				System.clearProperty("BOTP_METADATA_DESERIALIZE_IGNORE_PK");
			}
		}
	}

	@Test
	void jsonReadsBack() {
		CtCpRuleMetadata rule = sampleRule("2003", "pm_order");
		String json = template.serializeToJSONString(rule, null);

		// The JSON must hold the body's keys as plain properties, as the check on tEntityKey
		// shows.
		assertTrue(json.contains("\"tEntityKey\":\"pm_receipt\""));
		assertSameRule(rule, (CtCpRuleMetadata) template.deserializeFromJSONString(json, null));
	}
}
