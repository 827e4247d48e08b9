/*
 * Design-time record of a compare rule. It is persisted to T_CTCOMPARE_RULE through the "sys"
 * route key, and each annotated getter maps its field to a column alias with a JDBC type. A new
 * instance starts enabled, with its create date set to the time it was built. When the rule is
 * deployed, the base deployment runs first, then the current user and time are stamped as modifier
 * and modify date, and the BOTP convert-rule cache is cleared for this rule's id.
 */
package kd.bos.ctcompare.metadata;

import java.sql.Types;
import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.DesignMeta;
import kd.bos.service.botp.BOTPServiceFactory;
import kd.bos.service.botp.metadata.IConvertRuleWriterProxy;

/**
 * The table name and route key here decide where the ORM reads and writes every annotated property
 * of this class.
 */
@DataEntityTypeAttribute(tableName = "T_CTCOMPARE_RULE", dbRouteKey = "sys")
public class DesignCtCpRuleMeta extends DesignMeta {

	private static final long serialVersionUID = -8120344374627717291L;
	private static Log log = LogFactory.getLog(DesignCtCpRuleMeta.class);

	private String sEntityKey;
	private String tEntityKey;
	private boolean enabled;
	private String tTenantId;
	private String monitordatefield;
	/**
	 * The sync rule key is stored in FSyncRuleKey as a plain string id.
	 */
	private String syncRuleKey; // 同步状态规则ID
	private String tenantPathNumber;
	private Long modifierId;
	private Date modifyDate;
	/**
	 * Defaults to the time the object was built, so a newly created rule has a create date unless
	 * the setter replaces it.
	 */
	private Date createDate = new Date();
	private String compareType;
	/**
	 * A boxed Long, so it stays null until a version id is assigned, for example by CtCpRuleWriter
	 * through the rule element.
	 */
	private Long currentVerId;

	/**
	 * The FCurrentVerId column is BIGINT, which matches the long ids that ID.genLongId produces in
	 * the writer.
	 */
	@SimplePropertyAttribute(alias = "FCurrentVerId", dbType = Types.BIGINT)
	public Long getCurrentVerId() {
		return currentVerId;
	}

	public void setCurrentVerId(Long currentVerId) {
		this.currentVerId = currentVerId;
	}

	@SimplePropertyAttribute(alias = "FSEntityKey", dbType = Types.VARCHAR)
	public String getsEntityKey() {
		return sEntityKey;
	}

	public void setsEntityKey(String sEntityKey) {
		this.sEntityKey = sEntityKey;
	}

	@SimplePropertyAttribute(alias = "FTEntityKey", dbType = Types.VARCHAR)
	public String gettEntityKey() {
		return tEntityKey;
	}

	public void settEntityKey(String tEntityKey) {
		this.tEntityKey = tEntityKey;
	}

	@SimplePropertyAttribute(alias = "FEnabled", dbType = Types.BOOLEAN)
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@SimplePropertyAttribute(alias = "FTTenantId", dbType = Types.VARCHAR)
	public String gettTenantId() {
		return tTenantId;
	}

	public void settTenantId(String tTenantId) {
		this.tTenantId = tTenantId;
	}

	@SimplePropertyAttribute(alias = "FMonitordatefield", dbType = Types.VARCHAR)
	public String getMonitordatefield() {
		return monitordatefield;
	}

	public void setMonitordatefield(String monitordatefield) {
		this.monitordatefield = monitordatefield;
	}

	@SimplePropertyAttribute(alias = "FSyncRuleKey", dbType = Types.VARCHAR)
	public String getSyncRuleKey() {
		return syncRuleKey;
	}

	public void setSyncRuleKey(String syncRuleKey) {
		this.syncRuleKey = syncRuleKey;
	}

	@SimplePropertyAttribute(alias = "FModifierId", dbType = Types.BIGINT)
	public Long getModifierId() {
		return modifierId;
	}

	public void setModifierId(Long modifierId) {
		this.modifierId = modifierId;
	}

	@SimplePropertyAttribute(alias = "FModifyDate", dbType = Types.DATE)
	public Date getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
	}

	@SimplePropertyAttribute(alias = "FCreateDate", dbType = Types.DATE)
	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	/**
	 * Boolean.TRUE is unboxed into the primitive field, so every new rule starts out enabled.
	 */
	public DesignCtCpRuleMeta() {
		enabled = Boolean.TRUE;
	}

	@SimplePropertyAttribute(alias = "FTenantPathNumber", dbType = Types.VARCHAR)
	public String getTenantPathNumber() {
		return tenantPathNumber;
	}

	public void setTenantPathNumber(String tenantPathNumber) {
		this.tenantPathNumber = tenantPathNumber;
	}

	@SimplePropertyAttribute(alias = "FCompareType", dbType = Types.VARCHAR)
	public String getCompareType() {
		return compareType;
	}

	public void setCompareType(String compareType) {
		this.compareType = compareType;
	}

	/**
	 * The base deployment runs before the audit fields are set. Only this rule's id is passed to
	 * the convert-rule writer proxy, which is the singleton obtained from BOTPServiceFactory.
	 */
	@Override
	public void deployMetadata() {
		super.deployMetadata();
		// The current user id from RequestContext is converted to Long because modifierId is
		// stored as a BIGINT column.
		this.setModifierId(Long.valueOf(RequestContext.get().getUserId()));
		this.setModifyDate(new Date());
		IConvertRuleWriterProxy convertRuleWriter = BOTPServiceFactory
				.getSingletonService(IConvertRuleWriterProxy.class);
		convertRuleWriter.clearCache(new String[] { this.getId() });
	}

}
