/*
 * Stand-in for the host platform: a business entity's runtime type; here only its DB route.
 */
package kd.bos.entity;

public class MainEntityType {
	private final String dbRouteKey;

	public MainEntityType(String dbRouteKey) {
		this.dbRouteKey = dbRouteKey;
	}

	public String getDBRouteKey() {
		return dbRouteKey;
	}
}
