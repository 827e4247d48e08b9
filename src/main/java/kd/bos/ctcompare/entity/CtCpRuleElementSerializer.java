/*
 * Serializes a compare rule element to JSON through the JSON serializer of the "CtCpRuleModel"
 * binder, as CtCpRuleTemplate does for the whole rule, with locale values marked full.
 */
package kd.bos.ctcompare.entity;

import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.metadata.dao.MetadataSerializer;

/**
 * 对比规则序列化
 */
public class CtCpRuleElementSerializer {

	/**
	 * 序列化为JSON字符串
	 * 
	 * @param rule 对比规则
	 * @param baseRule 基础对比规则
	 * @return JSON字符串
	 */
	public static String serializeToString(CtCpRuleElement rule, CtCpRuleElement baseRule) {
		DcJsonSerializer jsonSerializer = new DcJsonSerializer(new MetadataSerializer("CtCpRuleModel").getBinder());
		jsonSerializer.setIsLocaleValueFull(true);
		return jsonSerializer.serializeToString(rule, baseRule);
	}
}
