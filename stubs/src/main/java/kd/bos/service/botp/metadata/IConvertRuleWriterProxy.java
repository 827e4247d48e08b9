/*
 * Stand-in for the host platform: the host's convert-rule writer service.
 */
package kd.bos.service.botp.metadata;

public interface IConvertRuleWriterProxy {
	void clearCache(String[] ruleIds);
}
