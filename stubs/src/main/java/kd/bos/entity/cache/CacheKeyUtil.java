/*
 * Stand-in for the host platform: cache key parts.
 */
package kd.bos.entity.cache;

import kd.bos.context.RequestContext;

public class CacheKeyUtil {
	public static String getAcctId() {
		return RequestContext.get().getAccountId();
	}
}
