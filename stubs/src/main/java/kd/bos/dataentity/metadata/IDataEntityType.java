/*
 * Stand-in for the host platform: an ORM entity type, its table, DB route and columns.
 */
package kd.bos.dataentity.metadata;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

public interface IDataEntityType {
	String getAlias();

	String getDBRouteKey();

	/** Column alias to the getter of its property. */
	Map<String, Method> getColumns();

	List<String> getPrimaryKeys();

	Object createInstance();

	/** The same type stored in another table. */
	IDataEntityType withAlias(String alias);
}
