/*
 * Tests CtCpRstTable and CtCpBatchTable, which build the result and batch tables on a route. For a
 * missing table, createTable is expected to add every column, a primary key and the indexes. For
 * an existing table, it should add only what is lacking, and a second call should change nothing.
 */
package kd.bos.ctcompare.metadata;

import static kd.bos.ctcompare.metadata.TestHost.ROUTE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.db.DB;

class CtCpTableTest {

	@BeforeAll
	static void login() {
		TestHost.login();
	}

	/**
	 * Index names are the table's prefix plus a suffix; for T_CP_RST the first is IDX_CP_RST_BNO.
	 */
	private static void assertIndexes(String prefix, String... suffixes) {
		for (String suffix : suffixes) {
			assertTrue(DB.exitsIndex(ROUTE, null, prefix + suffix), prefix + suffix);
		}
	}

	@Test
	void createsMissingTablesWithKeyAndIndexes() {
		new CtCpRstTable(ROUTE, "T_CP_RST").createTable();
		new CtCpBatchTable(ROUTE, "T_CP_BATCH").createTable();

		assertEquals(22, DB.getColumnNames(ROUTE, "T_CP_RST").size());
		assertEquals(10, DB.getColumnNames(ROUTE, "T_CP_BATCH").size());
		// Sorting table names descending lists T_CP_RST before T_CP_BATCH.
		assertEquals(List.of("PK_CP_RST", "PK_CP_BATCH"), TestHost.column("SELECT CONSTRAINT_NAME FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS"
				+ " WHERE CONSTRAINT_TYPE = 'PRIMARY KEY' AND TABLE_NAME IN ('T_CP_RST', 'T_CP_BATCH') ORDER BY TABLE_NAME DESC"));
		assertIndexes("IDX_CP_RST_", "BNO", "TSD", "SCD", "SBID");
		assertIndexes("IDX_CP_BATCH_", "TSD", "STS");
	}

	@Test
	void addsMissingColumnsAndIndexesOnceToExistingTables() {
		DB.execute(ROUTE, "CREATE TABLE T_OLD_RST (fid BIGINT NOT NULL PRIMARY KEY, fstatus CHAR(1))");
		// IDX_OLD_RST_BNO already exists on another column, so createTable must accept it as
		// present.
		DB.execute(ROUTE, "CREATE INDEX IDX_OLD_RST_BNO ON T_OLD_RST(fstatus)");
		DB.execute(ROUTE, "CREATE TABLE T_OLD_BATCH (fid BIGINT NOT NULL PRIMARY KEY, fdesc NVARCHAR(255))");

		// Two runs: the second must find everything present and still count 22 and 10 columns.
		for (int run = 0; run < 2; run++) {
			new CtCpRstTable(ROUTE, "T_OLD_RST").createTable();
			new CtCpBatchTable(ROUTE, "T_OLD_BATCH").createTable();

			List<String> rstColumns = DB.getColumnNames(ROUTE, "T_OLD_RST");
			assertEquals(22, rstColumns.size());
			assertTrue(rstColumns.containsAll(List.of("ftrystatus", "fcpschemever", "fcprst_tag")));
			assertEquals(10, DB.getColumnNames(ROUTE, "T_OLD_BATCH").size());
			assertIndexes("IDX_OLD_RST_", "BNO", "TSD", "SCD", "SBID");
			assertIndexes("IDX_OLD_BATCH_", "TSD", "STS");
		}
	}
}
