/*
 * Stand-in for the host platform: a short example that does the host's part (the request context
 * and the design row of the source entity), then creates a blank compare rule, fills its entities
 * and table names, saves it through CtCpRuleWriter.save(Map), loads it back with CtCpRuleReader and
 * prints its XML and the tables created. Start: mvn -B -q compile exec:java
 */
package kd.bos.example;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.ctcompare.entity.CtCpRuleElement;
import kd.bos.ctcompare.metadata.CtCpRuleMetadata;
import kd.bos.ctcompare.metadata.CtCpRuleReader;
import kd.bos.ctcompare.metadata.CtCpRuleTemplate;
import kd.bos.ctcompare.metadata.CtCpRuleWriter;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlParameter;

public class CtCpRuleExample {
	public static void main(String[] args) {
		RequestContext.get().setUserId("1001");
		RequestContext.get().setAccountId("demo");
		DB.execute(DBRoute.meta, "INSERT INTO t_meta_entitydesign (FNumber, FSubsysId, FBizAppId, FDBRouteKey) VALUES (?, ?, ?, ?)",
				new SqlParameter(":FNumber", Types.VARCHAR, "pm_purorderbill"), new SqlParameter(":FSubsysId", Types.INTEGER, 12),
				new SqlParameter(":FBizAppId", Types.VARCHAR, "pm"), new SqlParameter(":FDBRouteKey", Types.VARCHAR, "scm"));

		CtCpRuleTemplate template = new CtCpRuleTemplate();
		CtCpRuleMetadata rule = template.CreateBlankRule();
		rule.setId("100001");
		CtCpRuleElement element = rule.getRuleElement();
		element.setsEntityKey("pm_purorderbill");
		element.settEntityKey("im_purreceivebill");
		element.getCtCpSchemaConfig().setBillCpTaskTb("t_cp_purorder_rst");
		element.getCtCpSchemaConfig().setCpTaskBatchTb("t_cp_purorder_batch");
		System.out.println("saved: " + CtCpRuleWriter.save(template.serializeToMap(rule)));

		CtCpRuleReader reader = new CtCpRuleReader();
		CtCpRuleMetadata loaded = reader.loadMeta(rule.getId(), false);
		System.out.println("loaded rule " + loaded.getId() + " of biz app " + loaded.getBizappId() + ", modified by "
				+ loaded.getModifierId() + " at " + loaded.getModifyDate());
		System.out.println(reader.buildXml(rule.getId(), false, false));
		System.out.println("tables created: " + DB.query(new DBRoute("scm"),
				"SELECT KSQL_TABNAME FROM KSQL_USERTABLES WHERE KSQL_TABNAME LIKE ? ORDER BY KSQL_TABNAME",
				new SqlParameter[] { new SqlParameter(":name", Types.VARCHAR, "T_CP_%") }, rs -> {
					List<String> tables = new ArrayList<>();
					while (rs.next()) {
						tables.add(rs.getString(1));
					}
					return tables;
				}));
	}
}
