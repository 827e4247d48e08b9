/*
 * Shared helpers for the host side: the request user and account, plain row inserts, and
 * single-column reads. Inserts and reads use the base route, while ROUTE is the "ct" route the
 * tests build the compare tables on.
 */
package kd.bos.ctcompare.metadata;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlParameter;

/** The host's part in the tests: request context, host rows and a look into the tables. */
final class TestHost {
	static final DBRoute ROUTE = new DBRoute("ct");

	static void login() {
		// 1001 is the modifier the reader and writer tests expect on saved rules.
		RequestContext.get().setUserId("1001");
		RequestContext.get().setAccountId("acct");
	}

	static void insert(String table, Object... values) {
		SqlParameter[] params = new SqlParameter[values.length];
		String marks = "";
		for (int i = 0; i < values.length; i++) {
			// Every value is bound as VARCHAR, even numbers such as version 7, and values fill the
			// table's columns in order, since the INSERT names no columns.
			params[i] = new SqlParameter(":p" + i, Types.VARCHAR, values[i]);
			marks += i == 0 ? "?" : ", ?";
		}
		DB.execute(DBRoute.base, "INSERT INTO " + table + " VALUES (" + marks + ")", params);
	}

	/** The first column of each row of a query. */
	static List<String> column(String sql, Object... values) {
		SqlParameter[] params = new SqlParameter[values.length];
		for (int i = 0; i < values.length; i++) {
			params[i] = new SqlParameter(":p" + i, Types.VARCHAR, values[i]);
		}
		// Reads each row's first column as a string, so a count comes back as "2".
		return DB.query(DBRoute.base, sql, params, (ResultSet rs) -> {
			List<String> rows = new ArrayList<>();
			while (rs.next()) {
				rows.add(rs.getString(1));
			}
			return rows;
		});
	}
}
