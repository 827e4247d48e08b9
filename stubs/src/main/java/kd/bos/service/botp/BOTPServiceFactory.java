/*
 * Stand-in for the host platform: one service instance per interface, found by ServiceLoader.
 */
package kd.bos.service.botp;

import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

public class BOTPServiceFactory {
	private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

	public static <T> T getSingletonService(Class<T> type) {
		return type.cast(SERVICES.computeIfAbsent(type, t -> ServiceLoader.load(t).findFirst().orElseThrow()));
	}
}
