/*
 * Localized companion of the compare-rule design record. It is stored in T_CTCOMPARE_RULE_L on
 * route "sys" and holds the source and target entity names as NVARCHAR columns.
 */
package kd.bos.ctcompare.metadata;

import java.sql.Types;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.metadata.DesignMetaL;

@DataEntityTypeAttribute(tableName = "T_CTCOMPARE_RULE_L", dbRouteKey = "sys")
public class DesignCtCpRuleMetaL extends DesignMetaL{

	private String sEntityName;
	private String tEntityName;

	/**
	 * Overridden only to add isDbIgnore, so the inherited number is never written to this table.
	 */
	@Override
	@SimplePropertyAttribute(isDbIgnore = true)
	public String getNumber() {
		return super.getNumber();
	}

	@SimplePropertyAttribute(alias = "FSEntityName", dbType = Types.NVARCHAR)
	public String getsEntityName() {
		return sEntityName;
	}

	public void setsEntityName(String sEntityName) {
		this.sEntityName = sEntityName;
	}

	@SimplePropertyAttribute(alias = "FTEntityName", dbType = Types.NVARCHAR)
	public String gettEntityName() {
		return tEntityName;
	}

	public void settEntityName(String tEntityName) {
		this.tEntityName = tEntityName;
	}

}
