/*
 * Saves compare-rule metadata and records a version snapshot for each save. save(Map) deserializes
 * the map with CtCpRuleTemplate and hands the result to save(CtCpRuleMetadata). That method fills
 * in a missing application id from the entity design table, stamps a newly generated version id on
 * the rule element, writes the metadata with a MetadataWriter for "CtCpRuleModel", stores a
 * version row, and then clears the whole convert-rule cache. The version id has to be set before
 * both writes, because the metadata and the version row share it. syncRuleSave writes a batch of
 * rules and only refreshes their modify dates.
 */
package kd.bos.ctcompare.metadata;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.ctcompare.entity.CtCpRuleCache;
import kd.bos.ctcompare.entity.CtCpRuleElementSerializer;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.id.ID;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetadataWriter;

public class CtCpRuleWriter {

    private static final String BOS_BOTP_METADATA = "bos-botp-metadata";

    private static final String SUCCESS_STR = "success";
    private static final String MESSAGE_STR = "message";

    /**
     * The template deserializes with a null second argument, so both save overloads run the same
     * application-id, version, write and cache steps.
     */
    public static Map<String, Object> save(Map<String, Object> metaMap) {
        CtCpRuleTemplate template = new CtCpRuleTemplate();
        // 反序列化出formmetadata
        CtCpRuleMetadata ruleMetadata = template.deserializeFromMap(metaMap, null);

        // 保存
        return save(ruleMetadata);

    }

    public static Map<String, Object> save(CtCpRuleMetadata ruleMetadata) {
        // 设置应用Id
        setBizappId(ruleMetadata);

        // 保存
        MetadataWriter writer = new MetadataWriter("CtCpRuleModel");
        // This must run before writer.save, so the stored metadata carries the new current version
        // id, and before saveRuleVer, which uses that same id as the key of the version row.
        updateVersion(ruleMetadata);

        // The result map from MetadataWriter is returned to the caller unchanged, after the
        // version row is written and the cache is cleared.
        Map<String, Object> result = writer.save(new AbstractMetadata[] { ruleMetadata });

        // This runs after the metadata write, so the snapshot reflects the rule element exactly as
        // it was saved.
        saveRuleVer(ruleMetadata);

        // 清缓存
        clearCache();
        return result;

    }

    /**
     * The lookup runs only when the application id is blank. It matches the source entity key of
     * the rule element against FNumber and copies FSubsysId and FBizAppId from the first row only.
     * When no row matches, both values stay as they were.
     */
    private static void setBizappId(CtCpRuleMetadata ruleMetadata) {
        if (StringUtils.isBlank(ruleMetadata.getBizappId())) {
            String sql = "SELECT FNumber, FSubsysId, FBizAppId FROM t_meta_entitydesign WHERE FNumber = ?";
            // The single "?" in the query is bound by this one named parameter, which holds the
            // source entity key.
            SqlParameter[] params = new SqlParameter[] { new SqlParameter(":FNumber", Types.VARCHAR,
                    ruleMetadata.getRuleElement().getsEntityKey()) };
            ResultSetHandler<Object> action = new ResultSetHandler<Object>() {
                @Override
                public Object handle(ResultSet rs) throws Exception {
                    if (rs.next()) {
                        int subSysId = rs.getInt("FSubsysId");
                        String bizAppId = rs.getString("FBizAppId");
                        ruleMetadata.setSubSysId(subSysId);
                        ruleMetadata.setBizappId(bizAppId);
                    }
                    return null;
                }

            };
            // The handler returns null, so the query result is thrown away; its only effect is on
            // ruleMetadata, which the handler sets directly.
            DB.query(DBRoute.meta, sql, params, action);
        }
    }

    /**
     * Batch path: each rule gets its own current date as its modify date, and the whole array is
     * written in one save. Application ids, version ids and version rows are left untouched here.
     * The cache is cleared afterwards, as in save.
     */
    public static Map<String, Object> syncRuleSave(CtCpRuleMetadata[] metaDatas) {
        MetadataWriter writer = new MetadataWriter("CtCpRuleModel");
        for (int i = 0; i < metaDatas.length; i++) {
            CtCpRuleMetadata ruleMetadata = metaDatas[i];
            ruleMetadata.setModifyDate(new Date());
        }
        Map<String, Object> result = writer.save(metaDatas);
        clearCache();
        return result;
    }

    private static void deleteRuleStatus(String[] ruleIds) {
        if (ruleIds.length == 0) {
            return;
        }
        String sql = "DELETE FROM T_CTBOTP_ConvertRule_S WHERE FID IN (%s)";
        List<String> list = new ArrayList<String>(10);
        SqlParameter[] params = new SqlParameter[ruleIds.length];
        for (int i = 0; i < ruleIds.length; i++) {
            list.add("?");
            params[i] = new SqlParameter(":FId" + String.valueOf(i), Types.VARCHAR, ruleIds[i]);
        }
        sql = String.format(sql, StringUtils.join(list.toArray(), ","));
        DB.execute(DBRoute.base, sql, params);
    }

    private static void deleteRuleVersions(String[] ruleIds) {
        if (ruleIds.length == 0) {
            return;
        }
        String sql = "DELETE FROM T_CTBOTP_ConvertRuleVer WHERE FRuleId IN (%s)";
        List<String> list = new ArrayList<String>(10);
        SqlParameter[] params = new SqlParameter[ruleIds.length];
        for (int i = 0; i < ruleIds.length; i++) {
            list.add("?");
            params[i] = new SqlParameter(":FId" + String.valueOf(i), Types.VARCHAR, ruleIds[i]);
        }
        sql = String.format(sql, StringUtils.join(list.toArray(), ","));
        DB.execute(DBRoute.base, sql, params);
    }

    /**
     * Delegates to the no-argument overload, so the whole convert-rule cache is cleared whatever
     * IDs are passed.
     */
    public static void clearCache(String[] ruleIds) {
        clearCache();
    }

    /**
     * Every call to save stores a freshly generated long here, and the version row written
     * afterwards takes the same id.
     */
    private static void updateVersion(CtCpRuleMetadata ruleMetadata) {
        long version = ID.genLongId();
        ruleMetadata.getRuleElement().setCurrentVerId(version);
    }

    /**
     * Every save path ends here, so after any write all cached convert rules are dropped together.
     */
    private static void clearCache() {
        CtCpRuleCache.clearAllConvertRuleCache();
    }

    /**
     * 保存转换规则的版本信息
     * 
     * @param ctCpRuleMetadata
     */
    public static void saveRuleVer(CtCpRuleMetadata ctCpRuleMetadata) {
        List<CtCpRuleVer> verList = new ArrayList<>(16);
        CtCpRuleVer ver = new CtCpRuleVer();
        // The version row's id is the current version id that updateVersion set. A caller that
        // skips updateVersion reuses whatever id the element already holds.
        ver.setFid(ctCpRuleMetadata.getRuleElement().getCurrentVerId());
        // CpSchemeId links the version row back to the rule metadata it belongs to.
        ver.setCpSchemeId(ctCpRuleMetadata.getId());
        ver.setCompareType(ctCpRuleMetadata.getRuleElement().getCompareTypes());
        ver.setCreateDate(new Date());
        ver.setModifyDate(new Date());
        // The modifier is the user of the current request context, so this needs an active
        // RequestContext.
        ver.setModifier(RequestContext.get().getCurrUserId());
        // The data column holds the whole rule element serialized to a JSON string, which gives a
        // full snapshot for this version.
        String json = CtCpRuleElementSerializer.serializeToString(ctCpRuleMetadata.getRuleElement(), null);
        ver.setData(json);
        verList.add(ver);

        // The list holds exactly one version, and it is written through the ORM type that is read
        // from CtCpRuleVer.
        IDataEntityType dType = OrmUtils.getDataEntityType(CtCpRuleVer.class);
        BusinessDataWriter.save(dType, verList.toArray());
    }


}
