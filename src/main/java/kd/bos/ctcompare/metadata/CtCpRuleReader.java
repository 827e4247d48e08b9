/*
 * Finds compare rules by source and target entity number and loads their metadata through
 * MetadataReader. Id lookups query the rule tables first. When the current app is in a gray group,
 * table names get the group as a suffix, and an empty result is retried once against the tables
 * without the suffix. Metadata reads follow the same idea. They first use a reader bound to the
 * current app group, then fall back to a plain reader when nothing is found. Runtime lookups leave
 * out rules whose FType is '2'.
 */
package kd.bos.ctcompare.metadata;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import kd.bos.ctcompare.entity.CtCpRuleElement;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.gray.AppGroupUtils;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetadataReader;

/**
 * 对比方案读取类
 */
public class CtCpRuleReader {

	private static final Log log = LogFactory.getLog(CtCpRuleReader.class);

	private static final String BOS_CTBOTP_METADATA = "bos-ctbotp-metadata";
	private static String KEY_BOS_CTBOTP_TENANTPATH = "bos_ctbotp_tenantpath";
	private static String KEY_NUMBER = "number";

	/**
	 * 加载对比方案元数据
	 * 
	 * @param id 元数据id
	 * @param runtime 是否运行时
	 * @return 对比方案元数据
	 */
	public CtCpRuleMetadata loadMeta(String id, boolean runtime) {
		// Same as the three-argument overload with isBaseMeta false.
		return loadMeta(id, runtime, false);
	}

	/**
	 * 批量加载对比规则数据模型
	 * 
	 * @param ids
	 * @param runtime
	 * @return
	 */
	public List<CtCpRuleMetadata> batchLoadMeta(String[] ids, boolean runtime) {
		List<CtCpRuleMetadata> ruleMetaDatas = new ArrayList<>(16);
		// Ids with no metadata are skipped, so the list can be shorter than ids; for example,
		// three ids with one missing give two entries.
		for (String id : ids) {
			CtCpRuleMetadata metadata = loadMeta(id, runtime);
			if (metadata != null) {
				ruleMetaDatas.add(metadata);
			}
		}
		return ruleMetaDatas;
	}

	/**
	 * 加载对比方案元数据
	 * 
	 * @param id 对比方案id
	 * @param runtime 是否运行时
	 * @param isBaseMeta 是否基础元数据
	 * @return 对比方案元数据
	 */
	public CtCpRuleMetadata loadMeta(String id, boolean runtime, boolean isBaseMeta) {

		IDataEntityType designerMetaType = OrmUtils.getDataEntityType(DesignCtCpRuleMeta.class);
		AbstractMetadata meta = this.readRuleMetadata(id, designerMetaType, runtime, isBaseMeta);
		return (CtCpRuleMetadata) meta;
	}

	/**
	 * 加载对比方案元数据的精简数据
	 * 
	 * @param sourceTenant 源应用
	 * @param sourceDataCenter 源租户
	 * @param sourceEntityNumber 源单据
	 * @param targetTenant 目标应用
	 * @param targetDataCenter 目标租户
	 * @param targetEntityNumber 目标单据
	 * @return 对比方案元数据的精简数据
	 */
	public List<CtCpRuleMetadata> loadMetas(String sourceTenant, String sourceDataCenter, String sourceEntityNumber,
			String targetTenant, String targetDataCenter, String targetEntityNumber) {
		IDataEntityType designerMetaType = OrmUtils.getDataEntityType(DesignCtCpRuleMeta.class);
		// Passes runtime false, so rules of every FType are included in the ids.
		List<String> ruleIds = this.loadRuleIds(sourceTenant, sourceDataCenter, sourceEntityNumber, targetTenant,
				targetDataCenter, targetEntityNumber, false);
		List<CtCpRuleMetadata> ruleMetadatas = new ArrayList<>();
		for (String ruleId : ruleIds) {

			// A KDException for one rule is logged and that rule is left out, so one bad rule does
			// not stop the others; other exceptions still propagate.
			try {
				AbstractMetadata metadata = this.readRuleMetadata(ruleId, designerMetaType, false, false);
				ruleMetadatas.add((CtCpRuleMetadata) metadata);
			} catch (KDException exp) {
				log.error(exp);
			}
		}
		return ruleMetadatas;
	}

	/**
	 * 加载对比方案元数据的精简数据
	 * 
	 * @param sourceEntityNumber 源单据
	 * @param targetEntityNumber 目标单据
	 * @return
	 */
	public List<CtCpRuleMetadata> loadMetas(String sourceEntityNumber, String targetEntityNumber) {
		IDataEntityType designerMetaType = OrmUtils.getDataEntityType(DesignCtCpRuleMeta.class);
		List<String> ruleIds = this.loadRuleIds(sourceEntityNumber, targetEntityNumber, false);
		List<CtCpRuleMetadata> ruleMetadatas = new ArrayList<>();
		for (String ruleId : ruleIds) {

			try {
				AbstractMetadata metadata = this.readRuleMetadata(ruleId, designerMetaType, false, false);
				ruleMetadatas.add((CtCpRuleMetadata) metadata);
			} catch (KDException exp) {
				log.error(exp);
			}
		}
		return ruleMetadatas;
	}

	/**
	 * 加载对比规则规则数据列表
	 * 
	 * @param sourceTenant 源应用
	 * @param sourceDataCenter 源租户
	 * @param sourceEntityNumber 源单据
	 * @param targetTenant 目标应用
	 * @param targetDataCenter 目标租户
	 * @param targetEntityNumber 目标单据
	 * @return
	 */
	public List<CtCpRuleElement> loadRules(String sourceTenant, String sourceDataCenter, String sourceEntityNumber,
			String targetTenant, String targetDataCenter, String targetEntityNumber) {
		IDataEntityType designerMetaType = OrmUtils.getDataEntityType(DesignCtCpRuleMeta.class);

		// Passes runtime true, so ids of rules with FType '2' are excluded.
		List<String> ruleIds = this.loadRuleIds(sourceTenant, sourceDataCenter, sourceEntityNumber, targetTenant,
				targetDataCenter, targetEntityNumber, true);

		List<CtCpRuleElement> rules = new ArrayList<>(10);
		for (String ruleId : ruleIds) {

			// Reads runtime metadata and keeps only the rule element; rules with no metadata are
			// dropped.
			CtCpRuleMetadata metadata = (CtCpRuleMetadata) this.readRuleMetadata(ruleId, designerMetaType, true, false);
			if (metadata != null)
				rules.add(metadata.getRuleElement());
		}

		return rules;
	}

	/**
	 * 加载对比规则数据列表
	 * 
	 * @param sourceTenant 源应用
	 * @param sourceDataCenter 源租户
	 * @param sourceEntityNumber 源单据
	 * @param targetTenant 目标应用
	 * @param targetDataCenter 目标租户
	 * @param targetEntityNumber 目标单据
	 * @return
	 */
	public List<String> loadRuleIds(String sourceTenant, String sourceDataCenter, String sourceEntityNumber,
			String targetTenant, String targetDataCenter, String targetEntityNumber, boolean runtime) {
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("SELECT a.FId ");
		// In a gray group both table names get the app group suffix from getGrayTableName;
		// otherwise they are used as given.
		sBuilder.append("FROM ").append(this.getGrayTableName("T_CTBOTP_ConvertRule").concat(" a "));
		sBuilder.append("LEFT JOIN ").append(this.getGrayTableName("T_CTBOTP_ConvertRule_S").concat(" s "));
		sBuilder.append("ON ").append("a.fid =s.fid");
		sBuilder.append(" WHERE a.FSourceEntityNumber = ? and a.FTargetEntityNumber = ? ");
		sBuilder.append(" and s.FTenantPath = ? ");
		// Appended only for runtime lookups, to exclude rules with FType '2'.
		if (runtime) {
			sBuilder.append("and a.FType <> '2'");
		}

		SqlParameter[] params = new SqlParameter[3];
		params[0] = new SqlParameter(":FSourceEntityNumber", Types.VARCHAR, sourceEntityNumber);
		params[1] = new SqlParameter(":FTargetEntityNumber", Types.VARCHAR, targetEntityNumber);
		params[2] = new SqlParameter(":FTenantPath", Types.VARCHAR,
				this.loadTenantPathNumber(sourceTenant, sourceDataCenter, targetTenant, targetDataCenter));
		// Collects FId values in the order the database returns them; no rows give an empty list,
		// never null.
		ResultSetHandler<List<String>> action = new ResultSetHandler<List<String>>() {
			@Override
			public List<String> handle(ResultSet rs) throws Exception {

				List<String> ids = new ArrayList<String>(10);
				while (rs.next()) {
					String id = rs.getString("FId");
					ids.add(id);
				}
				return ids;
			}
		};
		List<String> ruleIds = DB.query(DBRoute.base, sBuilder.toString(), params, action);
		// Only when the first query finds nothing in a gray group is the same query run again
		// against the tables without the suffix, with the same parameters.
		if (ruleIds.isEmpty() && AppGroupUtils.isGrayGroup()) {
			sBuilder = new StringBuilder();
			sBuilder.append("SELECT a.FId ");
			sBuilder.append("FROM  ").append("T_CTBOTP_ConvertRule a ");
			sBuilder.append("LEFT JOIN ").append("T_CTBOTP_ConvertRule_S s ");
			sBuilder.append("ON ").append("a.fid =s.fid");
			sBuilder.append(" WHERE a.FSourceEntityNumber = ? and a.FTargetEntityNumber = ? ");
			sBuilder.append(" and s.FTenantPath = ? ");
			if (runtime) {
				sBuilder.append("and a.FType <> '2'");
			}
			ruleIds = DB.query(DBRoute.base, sBuilder.toString(), params, action);
		}
		return ruleIds;
	}

	/**
	 * 取租户路径编码
	 * 
	 * @param sourceTenant 源应用
	 * @param sourceDataCenter 源租户
	 * @param targetTenant 目标应用
	 * @param targetDataCenter 目标租户
	 * @return 租户路径编码，没有时为null
	 */
	private String loadTenantPathNumber(String sourceTenant, String sourceDataCenter, String targetTenant,
			String targetDataCenter) {
		String sql = "SELECT FNumber FROM T_CTBOTP_TenantPath WHERE FSourceTenant = ? and FSourceDataCenter = ? "
				+ "and FTargetTenant = ? and FTargetDataCenter = ?";
		SqlParameter[] params = new SqlParameter[] { new SqlParameter(":FSourceTenant", Types.VARCHAR, sourceTenant),
				new SqlParameter(":FSourceDataCenter", Types.VARCHAR, sourceDataCenter),
				new SqlParameter(":FTargetTenant", Types.VARCHAR, targetTenant),
				new SqlParameter(":FTargetDataCenter", Types.VARCHAR, targetDataCenter) };
		ResultSetHandler<String> action = new ResultSetHandler<String>() {
			@Override
			public String handle(ResultSet rs) throws Exception {
				return rs.next() ? rs.getString("FNumber") : null;
			}
		};
		return DB.query(DBRoute.base, sql, params, action);
	}

	/**
	 * 加载对比规则数据列表
	 * 
	 * @param sourceEntityNumber 源单据
	 * @param targetEntityNumber 目标单据
	 * @return
	 */
	public List<String> loadRuleIds(String sourceEntityNumber, String targetEntityNumber, boolean runtime) {
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("SELECT a.FId ");
		// Queries only the main rule table, with no tenant path condition, so two parameters are
		// enough here.
		sBuilder.append("FROM ").append(this.getGrayTableName("T_CTBOTP_ConvertRule").concat(" a "));

		sBuilder.append(" WHERE a.FSourceEntityNumber = ? and a.FTargetEntityNumber = ? ");

		if (runtime) {
			sBuilder.append("and a.FType <> '2'");
		}

		SqlParameter[] params = new SqlParameter[2];
		params[0] = new SqlParameter(":FSourceEntityNumber", Types.VARCHAR, sourceEntityNumber);
		params[1] = new SqlParameter(":FTargetEntityNumber", Types.VARCHAR, targetEntityNumber);
		ResultSetHandler<List<String>> action = new ResultSetHandler<List<String>>() {
			@Override
			public List<String> handle(ResultSet rs) throws Exception {

				List<String> ids = new ArrayList<String>(10);
				while (rs.next()) {
					String id = rs.getString("FId");
					ids.add(id);
				}
				return ids;
			}
		};
		List<String> ruleIds = DB.query(DBRoute.base, sBuilder.toString(), params, action);
		// Same gray-group fallback as the longer overload: an empty result is retried once against
		// the table without the suffix.
		if (ruleIds.isEmpty() && AppGroupUtils.isGrayGroup()) {
			sBuilder = new StringBuilder();
			sBuilder.append("SELECT a.FId ");
			sBuilder.append("FROM  ").append("T_CTBOTP_ConvertRule a ");

			sBuilder.append(" WHERE a.FSourceEntityNumber = ? and a.FTargetEntityNumber = ? ");

			if (runtime) {
				sBuilder.append("and a.FType <> '2'");
			}

			ruleIds = DB.query(DBRoute.base, sBuilder.toString(), params, action);
		}
		return ruleIds;
	}

	/**
	 * 构建对比方案的XML数据
	 * 
	 * @param ruleId 对比方案id
	 * @param runtime
	 * @param onlyLocaleValue
	 * @return 对比方案的XML数据
	 */
	public String buildXml(String ruleId, boolean runtime, boolean onlyLocaleValue) {
		// Stays empty when loadMeta finds no rule, so callers get "" rather than null.
		String xmlData = "";
		CtCpRuleMetadata convertRuleMetadata = this.loadMeta(ruleId, runtime);
		if (convertRuleMetadata != null) {

			CtCpRuleTemplate template = new CtCpRuleTemplate();
			// Passes null as the base metadata to buildDiffXml.
			xmlData = template.buildDiffXml(convertRuleMetadata, null, onlyLocaleValue);
		}
		return xmlData;
	}

	/**
	 * 私有-加载对比方案元数据
	 * 
	 * @param id 元数据id
	 * @param designerMetaType 元数据类型
	 * @param runtime 是否运行时
	 * @param isBaseMeta 是否基础元数据
	 * @return 对比方案元数据
	 */
	private AbstractMetadata readRuleMetadata(String id, IDataEntityType designerMetaType, boolean runtime,
			boolean isBaseMeta) {
		// First reads with the reader bound to the current app group; a null result in a gray
		// group is retried with a new MetadataReader that has no app group and no ignore-key
		// setting.
		MetadataReader reader = this.createMetaReader();
		AbstractMetadata meta = reader.readMeta(id, designerMetaType, runtime, isBaseMeta);
		if (meta == null && AppGroupUtils.isGrayGroup()) {
			reader = new MetadataReader();
			meta = reader.readMeta(id, designerMetaType, runtime, isBaseMeta);
		}
		return meta;
	}

	/**
	 * 取灰度分组后表名
	 * 
	 * @param tabName 表名
	 * @return 表名
	 */
	protected String getGrayTableName(String tabName) {
		// Outside a gray group the name is returned unchanged; inside one, the current group is
		// joined with an underscore, so "T_X" in group "g1" becomes "T_X_g1".
		if (!AppGroupUtils.isGrayGroup()) {
			return tabName;
		}
		return String.format("%s_%s", tabName, AppGroupUtils.getCurrentAppGroup());
	}

	/**
	 * 创建元数据读取器
	 * 
	 * @return
	 */
	private MetadataReader createMetaReader() {
		MetadataReader reader = new MetadataReader();
		// 忽略集合实体主键
		reader.setColloctionIgnorePKValue(true);
		// Binds the reader to the current app group, which is what makes the first read in
		// readRuleMetadata group-specific.
		reader.setAppGroup(AppGroupUtils.getCurrentAppGroup());
		
		return reader;
	}

}
