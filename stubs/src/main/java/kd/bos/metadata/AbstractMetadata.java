/*
 * Stand-in for the host platform: the base of design-time metadata and its mapping to design rows.
 */
package kd.bos.metadata;

import java.io.Serializable;
import java.util.Date;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityType;

public abstract class AbstractMetadata implements Serializable {
	private static final long serialVersionUID = 1L;
	private String modelType;
	private String modifierId;
	private Date modifyDate;
	private String devType;
	private String masterId;
	private int subSysId;
	private String bizappId;

	public abstract String getId();

	public abstract LocaleString getName();

	public abstract IDataEntityType getDesingerMetaType();

	public abstract IDataEntityType getDesingerMetaLType();

	public String getModelType() {
		return modelType;
	}

	public void setModelType(String modelType) {
		this.modelType = modelType;
	}

	public String getModifierId() {
		return modifierId;
	}

	public void setModifierId(String modifierId) {
		this.modifierId = modifierId;
	}

	public Date getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
	}

	@SimplePropertyAttribute
	public String getDevType() {
		return devType;
	}

	public void setDevType(String devType) {
		this.devType = devType;
	}

	@SimplePropertyAttribute
	public String getMasterId() {
		return masterId;
	}

	public void setMasterId(String masterId) {
		this.masterId = masterId;
	}

	@SimplePropertyAttribute
	public int getSubSysId() {
		return subSysId;
	}

	public void setSubSysId(int subSysId) {
		this.subSysId = subSysId;
	}

	@SimplePropertyAttribute
	public String getBizappId() {
		return bizappId;
	}

	public void setBizappId(String bizappId) {
		this.bizappId = bizappId;
	}

	public void convertFromDesignMeta(DesignMeta designMeta) {
		setModelType(designMeta.getModelType());
		setBizappId(designMeta.getBizappId());
		setDevType(designMeta.getDevType());
		setMasterId(designMeta.getMasterId());
	}

	protected void setDesignMeta(DesignMeta designMeta) {
		designMeta.setId(getId());
		designMeta.setModelType(getModelType());
		designMeta.setBizappId(getBizappId());
		designMeta.setDevType(getDevType());
		designMeta.setMasterId(getMasterId());
	}

	protected void setDesignMetaL(String localeId, DesignMetaL designMetaL) {
		designMetaL.setId(getId());
		designMetaL.setLocaleId(localeId);
	}

	/** A new design row of this metadata, filled by setDesignMeta. */
	public DesignMeta createDesignMeta() {
		DesignMeta designMeta = (DesignMeta) getDesingerMetaType().createInstance();
		setDesignMeta(designMeta);
		return designMeta;
	}

	/** A new locale row of this metadata, filled by setDesignMetaL. */
	public DesignMetaL createDesignMetaL(String localeId) {
		DesignMetaL designMetaL = (DesignMetaL) getDesingerMetaLType().createInstance();
		setDesignMetaL(localeId, designMetaL);
		return designMetaL;
	}
}
