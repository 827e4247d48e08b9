/*
 * Makes sure a comparison-batch table and its two indexes exist on one database route. createTable
 * is the entry point. Under a distributed lock, it checks the catalog for the table, then either
 * runs the guarded create statement or calls alterTable. alterTable compares the table's current
 * column names with the keys of TABLE_FIELDS_ADD_SQL and adds each missing column. All DDL runs
 * inside TX.notSupported handles, so it runs outside any transaction the caller has open.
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
import kd.bos.db.SqlParameter;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/** 比对批次表
 */
final class CtCpBatchTable {

	private static final Log log = LogFactory.getLog(CtCpBatchTable.class);
	// 创建具体的租户--污染表--库路由[自动建表]
	private DBRoute dbRoute;
	// 表名
	private String tableName;
	
	/**
	 * Every generated statement and the lock key use the route and name held at call time, so
	 * setters take effect on the next createTable.
	 */
	public CtCpBatchTable(DBRoute dbRoute, String tableName) {
		this.dbRoute = dbRoute;
		this.tableName = tableName;
	}
	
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
	// 字段名与对应的加字段语句
	private Map<String, String> TABLE_FIELDS_ADD_SQL = new HashMap<>();

	// 处理表是否存在命令
	private String getTableIsExisted() {

		// The query returns rows only when the table is registered under exactly this name, and
		// existTable reads only whether a first row exists.
		return "SELECT * FROM KSQL_USERTABLES WHERE KSQL_TABNAME = '" + tableName + "' ";
	}

	// 处理建表语句
	private String getCreateTableSql() {

		// The primary key name drops a leading "T_", so table "T_CP_BATCH" gets constraint
		// pk_CP_BATCH; a name without that prefix is used whole.
		String pkIndex = StringUtils.startsWith(tableName, "T_") ? tableName.substring(2) : tableName;
		// @formatter:off
		final String createTableSql = "IF NOT EXISTS (SELECT 1 FROM KSQL_USERTABLES WHERE KSQL_TABNAME = '"
						+ tableName + "') create table "
						+ tableName + " ( "
						+ " fid               BIGINT DEFAULT(0)    not null, "
						+ " fcreatetime       DATETIME, "
						+ " fupdatetime       DATETIME, "
						+ " fcptaskid         BIGINT DEFAULT(0)    not null, "
						+ " fstatus           CHAR(1), "
						+ " ftotalnum           INT DEFAULT 0 NOT NULL, "
						+ " fsuccessnum          INT DEFAULT 0 NOT NULL, "
						+ " ffailnum       INT DEFAULT 0 NOT NULL, "
						+ " fdesc            NVARCHAR(255)        not null default ' ', "
						+ " fdesc_tag        NCLOB                null, "
						+ " constraint pk_" + pkIndex + " primary key (fid) ) ";

		return createTableSql;
		// @formatter:on
	}

	// 初始化字段集合
	private void initFieldMap(String tableName) {
		// @formatter:off
		TABLE_FIELDS_ADD_SQL.put("fid", "ALTER TABLE " + tableName + " ADD fid         BIGINT DEFAULT(0)    not null");
		// Keys are the column names that existField looks up in the set read from the database.
		// Calling this again overwrites the same keys, so the map never grows.
		TABLE_FIELDS_ADD_SQL.put("fcreatetime", "ALTER TABLE " + tableName + " ADD fcreatetime    DATETIME");
		TABLE_FIELDS_ADD_SQL.put("fupdatetime", "ALTER TABLE " + tableName + " ADD fupdatetime         DATETIME");
		TABLE_FIELDS_ADD_SQL.put("fcptaskid", "ALTER TABLE " + tableName + " ADD fcptaskid         BIGINT DEFAULT(0)    not null");
		TABLE_FIELDS_ADD_SQL.put("fstatus", "ALTER TABLE " + tableName + " ADD fstatus          CHAR(1)");
		TABLE_FIELDS_ADD_SQL.put("ftotalnum", "ALTER TABLE " + tableName + " ADD ftotalnum          INT DEFAULT 0 NOT NULL");
		TABLE_FIELDS_ADD_SQL.put("fsuccessnum", "ALTER TABLE " + tableName + " ADD fsuccessnum          INT DEFAULT 0 NOT NULL");
		TABLE_FIELDS_ADD_SQL.put("ffailnum", "ALTER TABLE " + tableName + " ADD ffailnum     INT DEFAULT 0 NOT NULL");
		TABLE_FIELDS_ADD_SQL.put("fdesc", "ALTER TABLE " + tableName + " ADD fdesc        NVARCHAR(255)        not null default ' '");
		TABLE_FIELDS_ADD_SQL.put("fdesc_tag", "ALTER TABLE " + tableName + " ADD fdesc_tag          NCLOB                null");
		// @formatter:on
	}

	/**[建到对应租户、库路由、表名的锁上]
	 * @param dbRouteKey 库路由标识
	 * @return 锁的键
	 */
	private String buildLockKey(String dbRouteKey) {

		// Route key and table name are joined directly, so account "100", route "ct" and table
		// "T_X" give the key "100.ctT_X".
		return CacheKeyUtil.getAcctId() + "." + dbRouteKey + tableName;
	}

	// 创建表入口
	public void createTable() {
		// @formatter:off
		DLock lock = DLock.create(buildLockKey(dbRoute.getRouteKey()));
		try {
			// The lock spans the existence check and the DDL, so concurrent callers on the same
			// key run them one at a time. The finally block always unlocks and closes it.
			lock.lock();
			// 判断表是否存在
			Boolean isExisted = existTable(dbRoute);
			if (!isExisted) {
				// If the create fails, the handle is marked for rollback and the error is only
				// logged; index creation below is still attempted.
				try (TXHandle txHandle = TX.notSupported()) {
					try {
						// 执行建表命令
						DB.execute(dbRoute, getCreateTableSql());
					} catch (Throwable ex) {
						//出现问题，有可能出现事务异常，需要设置事务状态
						txHandle.markRollback();
						log.warn(ex);
					}
				}
			} else {
				// 处理字段
				alterTable(dbRoute);
			}
    		// 创建索引
    		this.createBillBatchTaskIndex(tableName, dbRoute);
		} catch (Exception ex) {
			// Any exception from the check, the alter or the index step is logged and ends the call
			// without rethrowing, after the finally block releases the lock.
			log.warn(ex);
			return;
		} finally {
			lock.unlock();
			lock.close();
		}
	
		// @formatter:on
	}

	// 创建单据批次污染索引
	public void createBillBatchTaskIndex(String tcTableName, DBRoute dbRoute) {
		// 在当前事务之外创建索引
		try (TXHandle txHandle = TX.notSupported()) {
			// A blank table name creates no index.
			if (StringUtils.isNotBlank(tcTableName)) {
				// For "T_CP_BATCH" this gives IDX_CP_BATCH_TSD on FCPTASKID; the second name below
				// gives IDX_CP_BATCH_STS on FSTATUS.
				String cpTaskIdIndexName = "IDX_"
						+ (StringUtils.startsWith(tcTableName, "T_") ? tcTableName.substring(2) : tcTableName) + "_TSD";
				String sqlCpTaskIdIndex = String.format(
						" IF NOT EXISTS (SELECT 1 FROM KSQL_INDEXES WHERE KSQL_INDNAME = '%s') create index %s on %s(%s)",
						cpTaskIdIndexName, cpTaskIdIndexName, tcTableName, "FCPTASKID");

				String statusIndexName = "IDX_"
						+ (StringUtils.startsWith(tcTableName, "T_") ? tcTableName.substring(2) : tcTableName)
						+ "_STS";
				String sqlStatusIndex = String.format(
						" IF NOT EXISTS (SELECT 1 FROM KSQL_INDEXES WHERE KSQL_INDNAME = '%s') create index %s on %s(%s)",
						statusIndexName, statusIndexName, tcTableName, "FSTATUS");

				// Each index is checked through DB.exitsIndex and is also guarded inside the
				// statement by KSQL_INDEXES, so repeat calls leave existing indexes alone.
				if (!DB.exitsIndex(dbRoute, tcTableName, cpTaskIdIndexName)) {
					DB.execute(dbRoute, sqlCpTaskIdIndex);
				}
				if (!DB.exitsIndex(dbRoute, tcTableName, statusIndexName)) {
					DB.execute(dbRoute, sqlStatusIndex);
				}
			}
		}
	}

	// 判断表是否存在
	public Boolean existTable(DBRoute dbRoute) {

		return DB.query(dbRoute, getTableIsExisted(), null, new ResultSetHandler<Boolean>() {

			@Override
			public Boolean handle(ResultSet rs) throws SQLException {				
				// True as soon as one catalog row is found; the rows are not read further.
				return rs.next();
			}
		});
	}

	// 判断表字段变化, 执行表修改语句
	private void alterTable(DBRoute dbRoute) {
		// 初始化字段集合再执行添加操作
		Set<String> lostFields = new HashSet<>(16);
		// The map must be filled before existField, which takes its expected column list from the
		// map's keys.
		this.initFieldMap(tableName);
		// Nothing is altered when no column is missing or the table is no longer present.
		if (existField(dbRoute, lostFields)) {
			return;
		}
		try (TXHandle txHandle = TX.notSupported()) {
			try {
				List<SqlObject> sqlList = new ArrayList<>(10);
				// lostFields is a HashSet, so the ALTER statements run in no fixed order, one
				// column per statement.
				for (String field : lostFields) {
					String sql = TABLE_FIELDS_ADD_SQL.get(field);
					if (StringUtils.isNotBlank(sql)) {
						sqlList.add(new SqlObject(sql, new SqlParameter[0]));
					}
				}

				if (sqlList != null && sqlList.size() > 0) {
					for (SqlObject sqlObject : sqlList) {
						DB.execute(dbRoute, sqlObject.getSql(), sqlObject.getParams());
					}
				}

			} catch (Throwable ex) {
				// The first failing ALTER skips the remaining ones; the handle is marked for
				// rollback and the error logged.
				txHandle.markRollback();
				log.warn(ex);
			}
		}
	}

	/**
	 * 判断是否存在缺失字段
	 * @param dbRoute
	 * @param lostFields [ret]，缺失的字段集合，用于添加
	 * @return 没有缺失字段或表不存在时为 true
	 */
	private Boolean existField(DBRoute dbRoute, Set<String> lostFields) {
		DbMetadataTable dbTable = loadTableSchema(dbRoute);
		if (dbTable == null) {
			// A table that has disappeared counts as "nothing missing", so alterTable returns
			// without changes.
			return true;
		}

		Set<String> existFields = getExistDbTableFields(dbTable);
		lostFields.clear();
		for (Map.Entry<String, String> entry : TABLE_FIELDS_ADD_SQL.entrySet()) {
			String field = entry.getKey();
			if (!existFields.contains(field)) {
				lostFields.add(field);
			}
		}

		// If the table has every column except fdesc_tag, lostFields becomes {fdesc_tag} and the
		// result is false.
		return lostFields.isEmpty();
	}

	private Set<String> getExistDbTableFields(DbMetadataTable dbTable) {
		DbMetadataColumnCollection collection = dbTable.getColumns();
		// A null column collection yields an empty set, so every expected column is treated as
		// missing.
		if (collection == null) {
			return new HashSet<>(0);
		}

		Set<String> fields = new HashSet<>(collection.size());
		for (DbMetadataColumn col : collection) {
			fields.add(col.getName());
		}

		return fields;
	}

	private DbMetadataTable loadTableSchema(DBRoute dbRoute) {
		// The metadata is built from column names only; no types or constraints are loaded, which
		// is all existField needs.
		if (!DB.exitsTable(dbRoute, tableName)) {
			return null;
		}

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
