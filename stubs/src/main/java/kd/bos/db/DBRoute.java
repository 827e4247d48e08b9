/*
 * Stand-in for the host platform: a named database route. Every route reaches the one database of DB.
 */
package kd.bos.db;

public class DBRoute {
	public static final DBRoute meta = new DBRoute("meta");
	public static final DBRoute base = new DBRoute("base");

	private final String routeKey;

	public DBRoute(String routeKey) {
		this.routeKey = routeKey;
	}

	public String getRouteKey() {
		return routeKey;
	}
}
