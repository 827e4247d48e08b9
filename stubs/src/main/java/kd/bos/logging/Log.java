/*
 * Stand-in for the host platform: the logger.
 */
package kd.bos.logging;

public interface Log {
	void warn(Throwable e);

	void error(Throwable e);
}
