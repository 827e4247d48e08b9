/*
 * Stand-in for the host platform: the data-entity SQL parameter, a kd.bos.db.SqlParameter.
 */
package kd.bos.dataentity;

public class SqlParameter extends kd.bos.db.SqlParameter {
	public SqlParameter(String name, int dbType, Object value) {
		super(name, dbType, value);
	}
}
