/*
 * Stand-in for the host platform: the ORM entity type of a class, from its DataEntityTypeAttribute
 * and the getters that carry a SimplePropertyAttribute.
 */
package kd.bos.dataentity.utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.exception.KDException;

public class OrmUtils {
	public static IDataEntityType getDataEntityType(Class<?> type) {
		DataEntityTypeAttribute table = type.getAnnotation(DataEntityTypeAttribute.class);
		Map<String, Method> columns = new LinkedHashMap<>();
		List<String> keys = new ArrayList<>();
		for (Method getter : type.getMethods()) {
			SimplePropertyAttribute property = getter.getAnnotation(SimplePropertyAttribute.class);
			if (property != null && !property.isDbIgnore()) {
				columns.put(property.alias(), getter);
				if (property.isPrimaryKey()) {
					keys.add(property.alias());
				}
			}
		}
		return new EntityType(type, table.tableName(), table.dbRouteKey(), columns, keys);
	}

	/** The setter that goes with a property's getter. */
	public static Method getSetter(Method getter) {
		String name = getter.getName().replaceFirst("^(get|is)", "set");
		try {
			return getter.getDeclaringClass().getMethod(name, getter.getReturnType());
		} catch (NoSuchMethodException e) {
			throw new KDException(e);
		}
	}

	private static final class EntityType implements IDataEntityType {
		private final Class<?> type;
		private final String alias;
		private final String dbRouteKey;
		private final Map<String, Method> columns;
		private final List<String> primaryKeys;

		private EntityType(Class<?> type, String alias, String dbRouteKey, Map<String, Method> columns,
				List<String> primaryKeys) {
			this.type = type;
			this.alias = alias;
			this.dbRouteKey = dbRouteKey;
			this.columns = columns;
			this.primaryKeys = primaryKeys;
		}

		@Override
		public String getAlias() {
			return alias;
		}

		@Override
		public String getDBRouteKey() {
			return dbRouteKey;
		}

		@Override
		public Map<String, Method> getColumns() {
			return columns;
		}

		@Override
		public List<String> getPrimaryKeys() {
			return primaryKeys;
		}

		@Override
		public Object createInstance() {
			try {
				return type.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new KDException(e);
			}
		}

		@Override
		public IDataEntityType withAlias(String alias) {
			return new EntityType(type, alias, dbRouteKey, columns, primaryKeys);
		}
	}
}
