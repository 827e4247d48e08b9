/*
 * Stand-in for the host platform: SQL on a DB route. Every route goes to one H2 database, the JDBC
 * URL of the system property db.url. On first use the module's schema and then the host's schema
 * are run. KSQL's "IF NOT EXISTS (query) statement" runs the statement only when the query returns
 * no row. SQL errors surface as KDException.
 */
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import kd.bos.exception.KDException;

public class DB {
	private static final String IF_NOT_EXISTS = "IF NOT EXISTS";
	private static boolean initialized;

	private static synchronized Connection connect() throws SQLException {
		Connection con = DriverManager.getConnection(System.getProperty("db.url", "jdbc:h2:mem:kd;DB_CLOSE_DELAY=-1"));
		if (!initialized) {
			try (Statement stmt = con.createStatement()) {
				stmt.execute("RUNSCRIPT FROM 'classpath:/kd/bos/ctcompare/schema.sql'");
				stmt.execute("RUNSCRIPT FROM 'classpath:/kd/bos/host/schema.sql'");
			}
			initialized = true;
		}
		return con;
	}

	public static void execute(DBRoute route, String sql, SqlParameter... params) {
		String trimmed = sql.trim();
		if (trimmed.regionMatches(true, 0, IF_NOT_EXISTS, 0, IF_NOT_EXISTS.length())) {
			int open = trimmed.indexOf('(');
			int end = open;
			for (int depth = 0; end < trimmed.length(); end++) {
				char c = trimmed.charAt(end);
				depth += c == '(' ? 1 : c == ')' ? -1 : 0;
				if (depth == 0) {
					break;
				}
			}
			String query = trimmed.substring(open + 1, end);
			if (query(route, query, null, ResultSet::next)) {
				return;
			}
			trimmed = trimmed.substring(end + 1);
		}
		run(trimmed, params, ps -> ps.execute());
	}

	public static <T> T query(DBRoute route, String sql, SqlParameter[] params, ResultSetHandler<T> handler) {
		return run(sql, params, ps -> {
			try (ResultSet rs = ps.executeQuery()) {
				return handler.handle(rs);
			}
		});
	}

	public static boolean exitsTable(DBRoute route, String tableName) {
		return query(route, "SELECT 1 FROM KSQL_USERTABLES WHERE UPPER(KSQL_TABNAME) = UPPER(?)",
				new SqlParameter[] { new SqlParameter(":table", java.sql.Types.VARCHAR, tableName) }, ResultSet::next);
	}

	public static boolean exitsIndex(DBRoute route, String tableName, String indexName) {
		return query(route, "SELECT 1 FROM KSQL_INDEXES WHERE UPPER(KSQL_INDNAME) = UPPER(?)",
				new SqlParameter[] { new SqlParameter(":index", java.sql.Types.VARCHAR, indexName) }, ResultSet::next);
	}

	public static List<String> getColumnNames(DBRoute route, String tableName) {
		String sql = "SELECT LOWER(COLUMN_NAME) FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = SCHEMA()"
				+ " AND UPPER(TABLE_NAME) = UPPER(?) ORDER BY ORDINAL_POSITION";
		return query(route, sql, new SqlParameter[] { new SqlParameter(":table", java.sql.Types.VARCHAR, tableName) },
				rs -> {
					List<String> names = new ArrayList<>();
					while (rs.next()) {
						names.add(rs.getString(1));
					}
					return names;
				});
	}

	private interface Work<T> {
		T run(PreparedStatement ps) throws Exception;
	}

	private static <T> T run(String sql, SqlParameter[] params, Work<T> work) {
		try (Connection con = connect(); PreparedStatement ps = con.prepareStatement(sql)) {
			for (int i = 0; params != null && i < params.length; i++) {
				Object value = params[i] == null ? null : params[i].getValue();
				if (value == null) {
					ps.setNull(i + 1, java.sql.Types.VARCHAR);
				} else {
					ps.setObject(i + 1, value instanceof java.util.Date ? new Timestamp(((java.util.Date) value).getTime()) : value);
				}
			}
			return work.run(ps);
		} catch (KDException e) {
			throw e;
		} catch (Exception e) {
			throw new KDException(e);
		}
	}
}
