/*
 * Reads the stored data of a compare rule by rule id and clears the cache of compare rules. Both
 * methods are static, and the proxy uses them as its implementation.
 */
package kd.bos.ctcompare.metadata;

import java.sql.ResultSet;
import java.sql.Types;

import kd.bos.ctcompare.entity.CtCpRuleCache;
import kd.bos.dataentity.SqlParameter;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;

/**
 * 
 * 对比方案查询
 */

public class CtCpRuleMetadataReader {
	/**
	 * 加载对比方案元数据
	 * 
	 * @param ruleId
	 * @return
	 */
	public static String loadCtConvertRule(String ruleId) {

		StringBuilder sBuilder = new StringBuilder();

		// Several version rows can share one FRuleId; ordering by FID descending with TOP 1
		// returns only the row with the highest FID.
		sBuilder.append("SELECT TOP 1 FID,FData_tag ");
		sBuilder.append("FROM T_CTBOTP_ConvertRuleVer ");
		sBuilder.append("WHERE FRuleId = ? ");
		sBuilder.append("ORDER BY FID DESC ");

		SqlParameter[] params = new SqlParameter[1];
		params[0] = new SqlParameter(":FRuleId", Types.VARCHAR, ruleId);
		ResultSetHandler<String> action = new ResultSetHandler<String>() {
			@Override
			public String handle(ResultSet rs) throws Exception {
				// The result is an empty string, not null, when the rule has no version row.
				String data = "";
				if (rs.next()) {
					data = rs.getString("FData_tag");
				}
				return data;
			}
		};

		return DB.query(DBRoute.base, sBuilder.toString(), params, action);
	}

	/**
	 * 清除缓存
	 * 
	 */
	public static void clearAllCtConvertRuleCache() {
		CtCpRuleCache.clearAllConvertRuleCache();
	}

}
