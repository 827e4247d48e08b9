/*
 * Stand-in for the host platform: loggers on java.util.logging.
 */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {
	public static Log getLog(Class<?> type) {
		Logger logger = Logger.getLogger(type.getName());
		return new Log() {
			@Override
			public void warn(Throwable e) {
				logger.log(Level.WARNING, e.getMessage(), e);
			}

			@Override
			public void error(Throwable e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		};
	}
}
