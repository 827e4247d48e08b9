/*
 * Stand-in for the host platform: business entity types, from the rows of t_meta_entitydesign.
 */
package kd.bos.entity;

import java.sql.Types;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlParameter;

public class EntityMetadataCache {
	public static MainEntityType getDataEntityType(String number) {
		return DB.query(DBRoute.meta, "SELECT FDBRouteKey FROM t_meta_entitydesign WHERE FNumber = ?",
				new SqlParameter[] { new SqlParameter(":FNumber", Types.VARCHAR, number) },
				rs -> rs.next() ? new MainEntityType(rs.getString(1)) : null);
	}
}
