/*
 * Stand-in for the host platform: marks the compare-rule DAO plug-in.
 */
package kd.bos.service.botp.metadata;

public interface ICtCpRuleMetaDaoPlugin {
}
