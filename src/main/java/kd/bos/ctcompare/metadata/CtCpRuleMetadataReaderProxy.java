/*
 * Implements ICtCpMetadataReaderProxy by handing both calls straight to the static methods of
 * CtCpRuleMetadataReader.
 */
package kd.bos.ctcompare.metadata;

import kd.bos.service.botp.metadata.ICtCpMetadataReaderProxy;

/**
 * 
 * 加载对比方案元数据
 */
public class CtCpRuleMetadataReaderProxy implements ICtCpMetadataReaderProxy {

	/**
	 * 加载对比方案元数据
	 * 
	 * @param ruleId
	 * @return
	 */
	public String loadCtCpRule(String ruleId) {
		return CtCpRuleMetadataReader.loadCtConvertRule(ruleId);
	}

	/**
	 * 清除缓存
	 */
	public void clearAllCtCpRuleCache() {
		CtCpRuleMetadataReader.clearAllCtConvertRuleCache();
	}
	
}
