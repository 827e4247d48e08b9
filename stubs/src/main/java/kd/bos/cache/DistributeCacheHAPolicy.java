/*
 * Stand-in for the host platform: the availability policy of a distributed cache region.
 */
package kd.bos.cache;

public class DistributeCacheHAPolicy {
	public DistributeCacheHAPolicy(boolean local, boolean remote) {
	}
}
