/*
 * Stand-in for the host platform: how metadata tables are upgraded.
 */
package kd.bos.metadata.upgrade;

public enum UpgradeStrategy {
}
