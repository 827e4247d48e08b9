/*
 * Stand-in for the host platform: the service through which the host reads compare rules.
 */
package kd.bos.service.botp.metadata;

public interface ICtCpMetadataReaderProxy {
	String loadCtCpRule(String ruleId);

	void clearAllCtCpRuleCache();
}
