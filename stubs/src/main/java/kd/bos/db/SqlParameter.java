/*
 * Stand-in for the host platform: one SQL parameter. Parameters bind by position; the name and the
 * type are not used.
 */
package kd.bos.db;

public class SqlParameter {
	private final Object value;

	public SqlParameter(String name, int dbType, Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}
}
