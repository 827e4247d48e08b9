/*
 * Stand-in for the host platform: writes ORM entities, each row replacing the one with its key.
 */
package kd.bos.data;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlParameter;
import kd.bos.exception.KDException;

public class BusinessDataWriter {
	/**
	 * This stub replaces each row with a DELETE on its primary keys and an INSERT of every column,
	 * one pair of statements per row. The platform's writer decides between updating and inserting
	 * itself.
	 */
	public static void save(IDataEntityType type, Object[] rows) {
		DBRoute route = new DBRoute(type.getDBRouteKey());
		Map<String, Method> columns = type.getColumns();
		String insert = "INSERT INTO " + type.getAlias() + " (" + String.join(", ", columns.keySet()) + ") VALUES ("
				+ String.join(", ", Collections.nCopies(columns.size(), "?")) + ")";
		String delete = "DELETE FROM " + type.getAlias() + " WHERE " + String.join(" = ? AND ", type.getPrimaryKeys()) + " = ?";
		for (Object row : rows) {
			DB.execute(route, delete, params(type.getPrimaryKeys(), columns, row));
			DB.execute(route, insert, params(new ArrayList<>(columns.keySet()), columns, row));
		}
	}

	private static SqlParameter[] params(List<String> names, Map<String, Method> columns, Object row) {
		SqlParameter[] params = new SqlParameter[names.size()];
		for (int i = 0; i < params.length; i++) {
			Method getter = columns.get(names.get(i));
			// Each parameter takes its type from the getter's SimplePropertyAttribute, which
			// defaults to 0 when the getter names none.
			params[i] = new SqlParameter(names.get(i), getter.getAnnotation(SimplePropertyAttribute.class).dbType(), get(getter, row));
		}
		return params;
	}

	private static Object get(Method getter, Object row) {
		try {
			return getter.invoke(row);
		} catch (ReflectiveOperationException e) {
			throw new KDException(e);
		}
	}
}
