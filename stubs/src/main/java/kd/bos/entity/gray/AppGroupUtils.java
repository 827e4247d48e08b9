/*
 * Stand-in for the host platform: the current app group is the system property "appgroup"; it is
 * gray when set.
 */
package kd.bos.entity.gray;

import kd.bos.dataentity.utils.StringUtils;

public class AppGroupUtils {
	public static String getCurrentAppGroup() {
		return System.getProperty("appgroup");
	}

	public static boolean isGrayGroup() {
		return StringUtils.isNotBlank(getCurrentAppGroup());
	}
}
