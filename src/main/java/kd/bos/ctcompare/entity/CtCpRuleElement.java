/*
 * The body of one compare rule: its id and name, the source and target entities, the monitored
 * date field, whether it is enabled, the tenant path, the compare types, the current version and
 * the job, plan and schema settings of its compare tasks. CtCpRuleMetadata exposes its id and name.
 * The names and the schema config start empty, never null.
 */
package kd.bos.ctcompare.entity;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * 对比规则
 */
public class CtCpRuleElement {
	private String id;
	/**
	 * The name and the two entity names (sEntityName, tEntityName) each start as an empty
	 * LocaleString, so texts can be added per locale at once. Their setters replace the whole map
	 * rather than merging into it, and they accept null.
	 */
	private LocaleString name = new LocaleString();
	private String sEntityKey;
	private LocaleString sEntityName = new LocaleString();
	private String tEntityKey;
	private LocaleString tEntityName = new LocaleString();
	private String monitordatefield;
	/**
	 * A new element starts with enabled false, so a rule stays disabled until setEnabled(true) is
	 * called.
	 */
	private boolean enabled;
	private String number;
	private String syncRuleKey;
	private String tenantPathNumber;
	private String compareTypes;
	/**
	 * This is a primitive long, so a version that was never set reads as 0, not null.
	 */
	private long currentVerId;
	private String jobId;
	private String planId;
	/**
	 * The schema config starts as an empty CtCpSchemaConfig whose two table names are null.
	 * Callers fill it in place through the getter, as CtCpRuleExample does with setBillCpTaskTb
	 * and setCpTaskBatchTb, so changes made on the returned object land in this element.
	 */
	private CtCpSchemaConfig ctCpSchemaConfig = new CtCpSchemaConfig();

	/**
	 * isPrimaryKey marks id as the key property of this element among its annotated getters.
	 */
	@SimplePropertyAttribute(isPrimaryKey = true)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@SimplePropertyAttribute
	public LocaleString getName() {
		return name;
	}

	/**
	 * Texts for locales that are missing from the new map are lost, not kept from the old one.
	 */
	public void setName(LocaleString name) {
		this.name = name;
	}

	@SimplePropertyAttribute
	public String getsEntityKey() {
		return sEntityKey;
	}

	public void setsEntityKey(String sEntityKey) {
		this.sEntityKey = sEntityKey;
	}

	@SimplePropertyAttribute
	public LocaleString getsEntityName() {
		return sEntityName;
	}

	public void setsEntityName(LocaleString sEntityName) {
		this.sEntityName = sEntityName;
	}

	@SimplePropertyAttribute
	public String gettEntityKey() {
		return tEntityKey;
	}

	public void settEntityKey(String tEntityKey) {
		this.tEntityKey = tEntityKey;
	}

	@SimplePropertyAttribute
	public LocaleString gettEntityName() {
		return tEntityName;
	}

	public void settEntityName(LocaleString tEntityName) {
		this.tEntityName = tEntityName;
	}

	@SimplePropertyAttribute
	public String getMonitordatefield() {
		return monitordatefield;
	}

	public void setMonitordatefield(String monitordatefield) {
		this.monitordatefield = monitordatefield;
	}

	/**
	 * The boolean property is read through an is-prefixed getter, paired with setEnabled.
	 */
	@SimplePropertyAttribute
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@SimplePropertyAttribute
	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	@SimplePropertyAttribute
	public String getSyncRuleKey() {
		return syncRuleKey;
	}

	public void setSyncRuleKey(String syncRuleKey) {
		this.syncRuleKey = syncRuleKey;
	}

	@SimplePropertyAttribute
	public String getTenantPathNumber() {
		return tenantPathNumber;
	}

	public void setTenantPathNumber(String tenantPathNumber) {
		this.tenantPathNumber = tenantPathNumber;
	}

	@SimplePropertyAttribute
	public String getCompareTypes() {
		return compareTypes;
	}

	public void setCompareTypes(String compareTypes) {
		this.compareTypes = compareTypes;
	}

	@SimplePropertyAttribute
	public long getCurrentVerId() {
		return currentVerId;
	}

	public void setCurrentVerId(long currentVerId) {
		this.currentVerId = currentVerId;
	}

	@SimplePropertyAttribute
	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	@SimplePropertyAttribute
	public String getPlanId() {
		return planId;
	}

	public void setPlanId(String planId) {
		this.planId = planId;
	}

	/**
	 * ComplexPropertyAttribute, unlike the SimplePropertyAttribute on every other getter here,
	 * marks the schema config as a nested object. Its own annotated getters, getBillCpTaskTb and
	 * getCpTaskBatchTb, are then carried with it.
	 */
	@ComplexPropertyAttribute
	public CtCpSchemaConfig getCtCpSchemaConfig() {
		return ctCpSchemaConfig;
	}

	/**
	 * Passing null drops the nested config. After that,
	 * getCtCpSchemaConfig().setBillCpTaskTb(...), as called in CtCpRuleExample, throws
	 * NullPointerException.
	 */
	public void setCtCpSchemaConfig(CtCpSchemaConfig ctCpSchemaConfig) {
		this.ctCpSchemaConfig = ctCpSchemaConfig;
	}
}
