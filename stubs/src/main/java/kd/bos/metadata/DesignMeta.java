/*
 * Stand-in for the host platform: the design row of a metadata, with the base columns.
 */
package kd.bos.metadata;

import java.io.Serializable;
import java.sql.Types;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class DesignMeta implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String number;
	private String modelType;
	private String bizappId;
	private String devType;
	private String masterId;
	private String data;

	@SimplePropertyAttribute(alias = "FID", dbType = Types.VARCHAR, isPrimaryKey = true)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@SimplePropertyAttribute(alias = "FNumber", dbType = Types.VARCHAR)
	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	@SimplePropertyAttribute(alias = "FModelType", dbType = Types.VARCHAR)
	public String getModelType() {
		return modelType;
	}

	public void setModelType(String modelType) {
		this.modelType = modelType;
	}

	@SimplePropertyAttribute(alias = "FBizAppId", dbType = Types.VARCHAR)
	public String getBizappId() {
		return bizappId;
	}

	public void setBizappId(String bizappId) {
		this.bizappId = bizappId;
	}

	@SimplePropertyAttribute(alias = "FDevType", dbType = Types.VARCHAR)
	public String getDevType() {
		return devType;
	}

	public void setDevType(String devType) {
		this.devType = devType;
	}

	@SimplePropertyAttribute(alias = "FMasterId", dbType = Types.VARCHAR)
	public String getMasterId() {
		return masterId;
	}

	public void setMasterId(String masterId) {
		this.masterId = masterId;
	}

	@SimplePropertyAttribute(alias = "FData", dbType = Types.NCLOB)
	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void deployMetadata() {
	}
}
