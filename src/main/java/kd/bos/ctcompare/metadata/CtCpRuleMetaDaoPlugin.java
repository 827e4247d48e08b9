/*
 * Hooks into metadata saving for comparison rules. After the default save, each saved rule has its
 * comparison-result table and its batch table ensured on the database route of its source entity.
 * The saved rule ids are then evicted from the shared CtCpRule cache. The upgrade strategy and app
 * group are held in static fields, so the values set last apply to every instance.
 */
package kd.bos.ctcompare.metadata;

import java.util.HashSet;
import java.util.Set;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.support.util.CollectionUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.IMetadataDaoPlugIn;
import kd.bos.metadata.upgrade.UpgradeHelper;
import kd.bos.metadata.upgrade.UpgradeStrategy;
import kd.bos.service.botp.metadata.ICtCpRuleMetaDaoPlugin;

public class CtCpRuleMetaDaoPlugin implements IMetadataDaoPlugIn, ICtCpRuleMetaDaoPlugin {
    private static final Log logger = LogFactory.getLog(CtCpRuleMetaDaoPlugin.class);
    private static IDataEntityType designMetaType;
    private static UpgradeStrategy upgradeStrategy;
    private static String appGroup;

    public void setUpgradeStrategy(UpgradeStrategy upgradeStrategy) {
        CtCpRuleMetaDaoPlugin.upgradeStrategy = upgradeStrategy;
    }

    public void setAppGroup(String appGroup) {
        CtCpRuleMetaDaoPlugin.appGroup = appGroup;
    }

    private synchronized IDataEntityType getDesignMetaType() {
        designMetaType = UpgradeHelper.getDataEntityType(OrmUtils.getDataEntityType(DesignCtCpRuleMeta.class), upgradeStrategy, appGroup);
        return designMetaType;
    }

    @Override
    public void save(AbstractMetadata[] metadatas) {
        // The default save runs first, so table creation and cache eviction happen only after it
        // returns without throwing.
        IMetadataDaoPlugIn.super.save(metadatas);
        //删除对比规则缓存
        Set<String> removeRuleIds = new HashSet<>(16);
        for (AbstractMetadata metadata : metadatas) {
            if (metadata instanceof CtCpRuleMetadata) {
                CtCpRuleMetadata ruleMetadata = (CtCpRuleMetadata) metadata;
                removeRuleIds.add(ruleMetadata.getId());
                // For devType "2", the master id is evicted as well, so cached entries under
                // either id are dropped; equals is called on getDevType(), so it must not be null.
                if (ruleMetadata.getDevType().equals("2")) {
                    removeRuleIds.add(ruleMetadata.getMasterId());
                }
                //创建比对表、索引
                MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(ruleMetadata.getRuleElement().getsEntityKey());
                this.buildCtTaskSchema(ruleMetadata, mainEntityType);
                this.buildCtBillBatchTaskSchema(ruleMetadata, mainEntityType);
            }
        }
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("CtCpRule",
                new DistributeCacheHAPolicy(true, true));
        // Eviction is skipped when no CtCpRule metadata was in the saved array.
        if (!CollectionUtils.isEmpty(removeRuleIds)) {
            cache.remove(removeRuleIds.toArray(new String[0]));
        }
    }

    private Boolean buildCtTaskSchema(CtCpRuleMetadata ctCpRuleMetadata, MainEntityType mainEntityType) {
        // The configured name is upper-cased, so names that differ only in case resolve to the
        // same table and lock key. A blank name skips creation, and the method always returns
        // true.
        String cpTaskTbName = ctCpRuleMetadata.getRuleElement().getCtCpSchemaConfig().getBillCpTaskTb();
        if (StringUtils.isNotBlank(cpTaskTbName)) {
            DBRoute dbRoute = new DBRoute(mainEntityType.getDBRouteKey());
            String tableName = cpTaskTbName.toUpperCase();
            CtCpRstTable ctCpRstTable = new CtCpRstTable(dbRoute, tableName);
            ctCpRstTable.createTable();
        }
        return true;
    }

    private Boolean buildCtBillBatchTaskSchema(CtCpRuleMetadata ctCpRuleMetadata, MainEntityType mainEntityType) {
        // Follows the same steps as buildCtTaskSchema, but builds the batch table with
        // CtCpBatchTable from the configured batch table name.
        String batchTable = ctCpRuleMetadata.getRuleElement().getCtCpSchemaConfig().getCpTaskBatchTb();
        if (StringUtils.isNotBlank(batchTable)) {
            DBRoute dbRoute = new DBRoute(mainEntityType.getDBRouteKey());
            String tableName = batchTable.toUpperCase();
            CtCpBatchTable ctCpBatchTable = new CtCpBatchTable(dbRoute, tableName);
            ctCpBatchTable.createTable();
        }
        return true;
    }

    public void afterReadMeta(AbstractMetadata meta) {
    }
}
