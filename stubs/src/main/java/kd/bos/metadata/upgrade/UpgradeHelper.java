/*
 * Stand-in for the host platform: the entity type of an app group, its tables suffixed "_group".
 */
package kd.bos.metadata.upgrade;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.StringUtils;

public class UpgradeHelper {
	public static IDataEntityType getDataEntityType(IDataEntityType type, UpgradeStrategy strategy, String appGroup) {
		return StringUtils.isBlank(appGroup) ? type : type.withAlias(type.getAlias() + "_" + appGroup);
	}
}
