/*
 * ORM entity for one version row of a cross-tenant compare scheme, stored in T_CTCOMPARE_RULEVER
 * on the "sys" route. Each getter's SimplePropertyAttribute maps the property to its column alias
 * and database type. The class holds plain values with no logic of its own.
 */
package kd.bos.ctcompare.metadata;

import java.sql.Types;
import java.util.Date;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * 跨租户对比方案版本数据实体类
 */
@DataEntityTypeAttribute(tableName = "T_CTCOMPARE_RULEVER", dbRouteKey = "sys")
public class CtCpRuleVer {
	/**
	 * Primary key of the version row, mapped to column FId.
	 */
	private long fid;
	/**
	 * Id of the compare scheme this version belongs to, so one scheme can have many version rows.
	 */
	private String cpSchemeId;
	private String compareType;
	/**
	 * Serialized scheme content of this version, mapped to FDATA_TAG.
	 */
	private String data;
	private Date createDate;
	private Date modifyDate;
	/**
	 * Modifier user id as a primitive long, so it is 0 rather than null when never set.
	 */
	private long modifier;

	@SimplePropertyAttribute(isPrimaryKey = true, alias = "FId", dbType = Types.BIGINT)
	public long getFid() {
		return fid;
	}

	public void setFid(long fid) {
		this.fid = fid;
	}
	
	@SimplePropertyAttribute(alias = "FCpSchemeId", dbType = Types.VARCHAR)
	public String getCpSchemeId() {
		return cpSchemeId;
	}

	public void setCpSchemeId(String cpSchemeId) {
		this.cpSchemeId = cpSchemeId;
	}

	@SimplePropertyAttribute(alias = "FCompareType", dbType = Types.CHAR)
	public String getCompareType() {
		return compareType;
	}

	public void setCompareType(String compareType) {
		this.compareType = compareType;
	}

	@SimplePropertyAttribute(alias = "FDATA_TAG", dbType = Types.NCLOB)
	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	@SimplePropertyAttribute(alias = "FCREATEDATE", dbType = Types.DATE)
	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
	

	@SimplePropertyAttribute(alias = "FMODIFYDATE", dbType = Types.DATE)
	public Date getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
	}
	@SimplePropertyAttribute(alias = "FMODIFIER" , dbType = Types.BIGINT)
	public long getModifier() {
		return modifier;
	}

	public void setModifier(long modifier) {
		this.modifier = modifier;
	}
}
