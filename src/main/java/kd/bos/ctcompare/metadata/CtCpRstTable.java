/*
 * Keeps a comparison-result table on one database route in line with a fixed column layout. Under
 * a distributed lock, it creates the table when it is missing, or otherwise adds whichever
 * expected columns are absent. It then adds any of four lookup indexes that are not yet present.
 * The column layout is written twice, once as the CREATE TABLE statement and once as the
 * per-column ALTER statements in TABLE_FIELDS_ADD_SQL, so a new column must be added to both.
 * Existence is checked through the KSQL_USERTABLES and KSQL_INDEXES views or DB helpers, and all
 * DDL runs under TX.notSupported().
 */
package kd.bos.ctcompare.metadata;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.database.DbMetadataColumn;
import kd.bos.dataentity.metadata.database.DbMetadataColumnCollection;
import kd.bos.dataentity.metadata.database.DbMetadataTable;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * One instance serves one table on one route; the setters can change either after construction,
 * and every SQL builder reads the current field values when it is called.
 */
final class CtCpRstTable {
    final static private Log log = LogFactory.getLog(CtCpRstTable.class);
    private DBRoute dbRoute;
    private String tableName;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public DBRoute getDbRoute() {
        return dbRoute;
    }

    public void setDbRoute(DBRoute dbRoute) {
        this.dbRoute = dbRoute;
    }

    public CtCpRstTable(DBRoute dbRoute, String tableName) {
        this.dbRoute = dbRoute;
        this.tableName = tableName;
    }

    /**
     * Maps each expected lower-case column name to the ALTER TABLE statement that adds it. It
     * stays empty until alterTable calls initFieldMap. existField compares these keys with the
     * live column names in a case-sensitive HashSet, so a column counts as present only when
     * DB.getColumnNames reports it in exactly this spelling.
     */
    private Map<String, String> TABLE_FIELDS_ADD_SQL = new HashMap<>();

    /**
     * 判断表是否存在的sql
     */
    private String getTableIsExisted() {
        // existTable only checks whether a first row comes back, so the selected columns do not
        // matter.
        return "SELECT * FROM KSQL_USERTABLES WHERE KSQL_TABNAME = '" + tableName + "' ";
    }


    private String getCreateTableSql() {
        // The primary-key constraint name drops a leading T_ prefix, e.g. table T_CP_RST gives
        // constraint pk_CP_RST, while CP_RST stays pk_CP_RST.
        String pkIndex = StringUtils.startsWith(tableName, "T_") ? tableName.substring(2) : tableName;

        // The IF NOT EXISTS guard repeats the existence check inside the statement, so running it
        // after the table has appeared does nothing instead of raising a duplicate-table error.
        final String createTableSql = "IF NOT EXISTS (SELECT 1 FROM KSQL_USERTABLES WHERE KSQL_TABNAME = '" + tableName + "') "
                + "create table " + tableName + " (" +
                "  fid               BIGINT DEFAULT(0)    not null," +
                "  fcptaskid         BIGINT DEFAULT(0)    not null," +
                "  fopuser           BIGINT DEFAULT(0)    not null," +
                "  fcreatetime       DATETIME," +
                "  fupdatetime       DATETIME," +
                "  fsbillid          varchar(100) DEFAULT(' ') not null," +
                "  fsentitykey       varchar(100) DEFAULT(' ') not null," +
                "  fsbillno          varchar(200) DEFAULT(' ') not null," +
                "  ftentitykey       varchar(100) DEFAULT(' ') not null," +
                "  ftbillid          varchar(100) DEFAULT(' ') not null," +
                "  ftbillno          varchar(200) DEFAULT(' ') not null," +
                "  fttenantid        varchar(100) DEFAULT(' ') not null," +
                "  ftaccountid       varchar(100) DEFAULT(' ') not null," +
                "  fcprst            NVARCHAR(255)        not null default ' '," +
                "  fcprst_tag        NCLOB                null," +
                "  fstatus           CHAR(1)," +
                "  fbatchno          BIGINT DEFAULT(0)    not null," +
                "  fdesc             NVARCHAR(255)        not null default ' '," +
                "  fdesc_tag         NCLOB                null," +
                "  fcpschemeid       varchar(100) DEFAULT(' ') not null," +
                "  fcpschemever      BIGINT DEFAULT(0)    not null," +
                "  ftrystatus        CHAR(1) DEFAULT 'A' NOT NULL," +
                "  constraint pk_" + pkIndex + " primary key (fid)" +
                " ) ";
        return createTableSql;
    }


    /**
     * Every entry is rewritten on each call with the given table name, so the map always holds
     * statements for the name passed last.
     */
    private void initFieldMap(String tableName) {
        TABLE_FIELDS_ADD_SQL.put("fid", "ALTER TABLE " + tableName + " ADD fid         BIGINT DEFAULT(0)    not null");
        TABLE_FIELDS_ADD_SQL.put("fcptaskid", "ALTER TABLE " + tableName + " ADD fcptaskid         BIGINT DEFAULT(0)    not null");
        TABLE_FIELDS_ADD_SQL.put("fopuser", "ALTER TABLE " + tableName + " ADD fopuser           BIGINT DEFAULT(0)    not null");
        TABLE_FIELDS_ADD_SQL.put("fcreatetime", "ALTER TABLE " + tableName + " ADD fcreatetime    DATETIME");
        TABLE_FIELDS_ADD_SQL.put("fupdatetime", "ALTER TABLE " + tableName + " ADD fupdatetime         DATETIME");
        TABLE_FIELDS_ADD_SQL.put("fsbillid", "ALTER TABLE " + tableName + " ADD fsbillid          varchar(100) DEFAULT(' ') not null");
        TABLE_FIELDS_ADD_SQL.put("fsentitykey", "ALTER TABLE " + tableName + " ADD fsentitykey          varchar(100) DEFAULT(' ') not null");
        TABLE_FIELDS_ADD_SQL.put("fsbillno", "ALTER TABLE " + tableName + " ADD fsbillno     varchar(200) DEFAULT(' ') not null");
        TABLE_FIELDS_ADD_SQL.put("ftentitykey", "ALTER TABLE " + tableName + " ADD ftentitykey         varchar(100) DEFAULT(' ') not null");
        TABLE_FIELDS_ADD_SQL.put("ftbillid", "ALTER TABLE " + tableName + " ADD ftbillid          varchar(100) DEFAULT(' ') not null");
        TABLE_FIELDS_ADD_SQL.put("ftbillno", "ALTER TABLE " + tableName + " ADD ftbillno          varchar(200) DEFAULT(' ') not null");
        TABLE_FIELDS_ADD_SQL.put("fttenantid", "ALTER TABLE " + tableName + " ADD fttenantid           varchar(100) DEFAULT(' ') not null");
        TABLE_FIELDS_ADD_SQL.put("ftaccountid", "ALTER TABLE " + tableName + " ADD ftaccountid           varchar(100) DEFAULT(' ') not null");
        TABLE_FIELDS_ADD_SQL.put("fcprst", "ALTER TABLE " + tableName + " ADD fcprst        NVARCHAR(255)        not null default ' '");
        TABLE_FIELDS_ADD_SQL.put("fcprst_tag", "ALTER TABLE " + tableName + " ADD fcprst_tag          NCLOB                null");
        TABLE_FIELDS_ADD_SQL.put("fstatus", "ALTER TABLE " + tableName + " ADD fstatus          CHAR(1)");
        TABLE_FIELDS_ADD_SQL.put("fbatchno", "ALTER TABLE " + tableName + " ADD fbatchno           BIGINT DEFAULT(0)    not null");
        TABLE_FIELDS_ADD_SQL.put("fdesc", "ALTER TABLE " + tableName + " ADD fdesc           NVARCHAR(255)        not null default ' '");
        TABLE_FIELDS_ADD_SQL.put("fdesc_tag", "ALTER TABLE " + tableName + " ADD fdesc_tag             NCLOB                null");
        TABLE_FIELDS_ADD_SQL.put("fcpschemeid", "ALTER TABLE " + tableName + " ADD fcpschemeid         varchar(100) DEFAULT(' ') not null");
        TABLE_FIELDS_ADD_SQL.put("fcpschemever", "ALTER TABLE " + tableName + " ADD fcpschemever             BIGINT DEFAULT(0)    not null");
        TABLE_FIELDS_ADD_SQL.put("ftrystatus", "ALTER TABLE " + tableName + " ADD ftrystatus         CHAR(1) DEFAULT 'A' NOT NULL");
    }

    private String buildLockKey(String dbRouteKey) {
        // The key is the account id, a dot, then the route key and table name with no separator
        // between them, e.g. account 100, route ctr and table T_X give 100.ctrT_X; the same table
        // on the same route and account always maps to one lock.
        return CacheKeyUtil.getAcctId() + "." + dbRouteKey + tableName;
    }

    public void createTable() {
        // The lock covers the existence check, the create-or-alter step and the index step, so two
        // concurrent rule saves do not both create or alter the same table.
        DLock lock = DLock.create(buildLockKey(dbRoute.getRouteKey()));
        try {
            lock.lock();
            Boolean isExisted = existTable(dbRoute);
            if (!isExisted) {
                // A create failure is logged and marked for rollback instead of thrown, so
                // createBillTaskIndex below still runs; if the table is really absent, the index
                // statement fails and the outer catch absorbs it.
                try (TXHandle h = TX.notSupported()) {
                    try {
                        DB.execute(dbRoute, getCreateTableSql());
                    } catch (Throwable e) {
                        h.markRollback();
                        log.warn(e);
                    }
                }
            } else {
                //判断新字段是否存在
                alterTable(dbRoute);
            }
            //创建索引。如果表已经存在，会对原表创建新字段，因此需要判断再创建。
            this.createBillTaskIndex(tableName, dbRoute);
        } catch (Exception e) {
            // 建表失败不影响规则保存
            log.warn(e);
        } finally {
            // Unlock and close run even after a swallowed failure, so a failed create never leaves
            // the key locked.
            lock.unlock();
            lock.close();
        }
    }

    /**
     * Index names are IDX_ plus the table name without a leading T_ plus a suffix, e.g. T_CP_RST
     * gives IDX_CP_RST_BNO, _TSD, _SCD and _SBID on FBATCHNO, FCPTASKID, FCPSCHEMEID and FSBILLID.
     * A blank name does nothing. Unlike createTable, this method takes its table and route as
     * arguments, takes no lock and lets DB errors propagate.
     */
    public void createBillTaskIndex(String tcTableName, DBRoute dbRoute) {
        try (TXHandle h = TX.notSupported()) {
            //条件创建索引，顺序是批次、taskid、方案id、源单id
            if (StringUtils.isNotBlank(tcTableName)) {
                //批次号索引
                String batchNoIndexName = "IDX_" + (StringUtils.startsWith(tcTableName, "T_") ? tcTableName.substring(2) : tcTableName) + "_BNO";
                String sqlBatchNoIndex = String.format(" IF NOT EXISTS (SELECT 1 FROM KSQL_INDEXES WHERE KSQL_INDNAME = '%s') create index %s on %s(%s)", batchNoIndexName, batchNoIndexName, tcTableName, "FBATCHNO");
                //taskId
                String cpTaskIdIndexName = "IDX_" + (StringUtils.startsWith(tcTableName, "T_") ? tcTableName.substring(2) : tcTableName) + "_TSD";
                String sqlCpTaskIdIndex = String.format(" IF NOT EXISTS (SELECT 1 FROM KSQL_INDEXES WHERE KSQL_INDNAME = '%s') create index %s on %s(%s)", cpTaskIdIndexName, cpTaskIdIndexName, tcTableName, "FCPTASKID");
                //CpSchemeId
                String cpSchemeIdIndexName = "IDX_" + (StringUtils.startsWith(tcTableName, "T_") ? tcTableName.substring(2) : tcTableName) + "_SCD";
                String sqlCpSchemeIdIndex = String.format(" IF NOT EXISTS (SELECT 1 FROM KSQL_INDEXES WHERE KSQL_INDNAME = '%s') create index %s on %s(%s)", cpSchemeIdIndexName, cpSchemeIdIndexName, tcTableName, "FCPSCHEMEID");
                //源单id
                String sBillIdIndexName = "IDX_" + (StringUtils.startsWith(tcTableName, "T_") ? tcTableName.substring(2) : tcTableName) + "_SBID";
                String sqlSBillIdIndex = String.format(" IF NOT EXISTS (SELECT 1 FROM KSQL_INDEXES WHERE KSQL_INDNAME = '%s') create index %s on %s(%s)", sBillIdIndexName, sBillIdIndexName, tcTableName, "FSBILLID");

                //有索引缺失时，逐个补建缺失的索引。
                if (!DB.exitsIndex(dbRoute, tcTableName, cpTaskIdIndexName) ||
                        !DB.exitsIndex(dbRoute, tcTableName, cpSchemeIdIndexName) ||
                        !DB.exitsIndex(dbRoute, tcTableName, batchNoIndexName) ||
                        !DB.exitsIndex(dbRoute, tcTableName, sBillIdIndexName)) {
                    if (!DB.exitsIndex(dbRoute, tcTableName, batchNoIndexName)) {
                        DB.execute(dbRoute, sqlBatchNoIndex);
                    }
                    if (!DB.exitsIndex(dbRoute, tcTableName, cpTaskIdIndexName)) {
                        DB.execute(dbRoute, sqlCpTaskIdIndex);
                    }
                    if (!DB.exitsIndex(dbRoute, tcTableName, cpSchemeIdIndexName)) {
                        DB.execute(dbRoute, sqlCpSchemeIdIndex);
                    }
                    if (!DB.exitsIndex(dbRoute, tcTableName, sBillIdIndexName)) {
                        DB.execute(dbRoute, sqlSBillIdIndex);
                    }
                }
            }
        }
    }


    /**
     * 判断表是否存在
     */
    public Boolean existTable(DBRoute dbRoute) {
        // The route comes from the argument but the table name comes from the field. An empty
        // result gives false, and any catalog row gives true.
        return DB.query(dbRoute, getTableIsExisted(), null, new ResultSetHandler<Boolean>() {
            @Override
            public Boolean handle(ResultSet resultSet) throws SQLException {
                return resultSet.next();
            }
        });
    }

    /**
     * 检查表缺少的字段并补齐
     */
    private void alterTable(DBRoute dbRoute) {
        // existField fills lostFields as an out parameter; the map must be initialised first
        // because existField iterates its keys.
        Set<String> lostFields = new HashSet<>(16);
        initFieldMap(tableName);
        // When the table cannot be loaded, existField returns true and nothing is altered.
        if (!existField(dbRoute, lostFields)) {
            try (TXHandle h = TX.notSupported()) {
                try {
                    List<SqlObject> sqlList = new ArrayList<>(10);
                    for (String field : lostFields) {
                        String sql = TABLE_FIELDS_ADD_SQL.get(field);
                        // Only names with a stored statement are queued; since lostFields is drawn
                        // from the map keys, every name has one.
                        if (StringUtils.isNotBlank(sql)) {
                            sqlList.add(new SqlObject(sql, new kd.bos.db.SqlParameter[]{}));
                        }
                    }

                    if (sqlList != null && sqlList.size() > 0) {
                        // Each ALTER runs separately in HashSet order. The first failure skips the
                        // remaining statements, is logged and marks the handle for rollback, and
                        // the method still returns normally.
                        for (SqlObject sqlObject : sqlList) {
                            DB.execute(dbRoute, sqlObject.getSql(), sqlObject.getParams());
                        }
                    }
                } catch (Throwable e) {
                    h.markRollback();
                    log.warn(e);
                }
            }
        }
    }

    private Boolean existField(DBRoute dbRoute, Set<String> lostFields) {
        DbMetadataTable dbTable = this.loadTableSchema(dbRoute);
        // A missing table reports every field as present, so alterTable adds nothing to it.
        if (dbTable == null) {
            return true;
        }
        // 数据库中的字段
        Set<String> existFields = getExistDbTableFields(dbTable);

        // Clearing keeps only the columns found missing in this check, even if the caller passed a
        // filled set.
        lostFields.clear();

        for (Map.Entry<String, String> entry : TABLE_FIELDS_ADD_SQL.entrySet()) {
            String field = entry.getKey();
            // 不存在的字段
            if (!existFields.contains(field)) {
                lostFields.add(field);
            }
        }

        // The result is true only when every expected column exists, e.g. a table lacking
        // ftrystatus and fcpschemever leaves those two names in lostFields and returns false.
        return lostFields.isEmpty();
    }

    private Set<String> getExistDbTableFields(DbMetadataTable dbTable) {
        DbMetadataColumnCollection collection = dbTable.getColumns();
        if (collection == null) {
            // A null column collection counts as no columns, so every expected field is then
            // reported missing.
            return new HashSet<String>(0);
        }
        Set<String> fields = new HashSet<String>(collection.size());
        for (DbMetadataColumn col : collection) {
            fields.add(col.getName());
        }
        return fields;
    }

    private DbMetadataTable loadTableSchema(DBRoute dbRoute) {
        if (!DB.exitsTable(dbRoute, tableName)) {
            return null;
        }
        // Only column names are read; types and sizes are not, so a column with the right name but
        // a different type counts as present.
        List<String> columnNames = DB.getColumnNames(dbRoute, tableName);
        DbMetadataTable metadataTable = new DbMetadataTable();
        metadataTable.setName(tableName);
        DbMetadataColumnCollection cols = new DbMetadataColumnCollection(metadataTable);
        for (String name : columnNames) {
            cols.add(new DbMetadataColumn(name));
        }
        metadataTable.setColumns(cols);
        return metadataTable;
    }
}
