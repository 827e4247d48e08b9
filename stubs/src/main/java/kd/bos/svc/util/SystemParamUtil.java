/*
 * Stand-in for the host platform: system parameters, read as boolean system properties.
 */
package kd.bos.svc.util;

public class SystemParamUtil {
	public static boolean getMcParam(String name) {
		return Boolean.getBoolean(name);
	}
}
