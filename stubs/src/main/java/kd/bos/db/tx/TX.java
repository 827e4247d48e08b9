/*
 * Stand-in for the host platform: transaction scopes.
 */
package kd.bos.db.tx;

public class TX {
	public static TXHandle notSupported() {
		return new TXHandle();
	}
}
