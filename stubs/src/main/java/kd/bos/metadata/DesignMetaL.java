/*
 * Stand-in for the host platform: the locale row of a metadata's design record.
 */
package kd.bos.metadata;

import java.sql.Types;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class DesignMetaL {
	private String id;
	private String localeId;
	private String name;
	private String number;

	@SimplePropertyAttribute(alias = "FID", dbType = Types.VARCHAR, isPrimaryKey = true)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@SimplePropertyAttribute(alias = "FLocaleId", dbType = Types.VARCHAR, isPrimaryKey = true)
	public String getLocaleId() {
		return localeId;
	}

	public void setLocaleId(String localeId) {
		this.localeId = localeId;
	}

	@SimplePropertyAttribute(alias = "FName", dbType = Types.NVARCHAR)
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@SimplePropertyAttribute(alias = "FNumber", dbType = Types.VARCHAR)
	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}
}
