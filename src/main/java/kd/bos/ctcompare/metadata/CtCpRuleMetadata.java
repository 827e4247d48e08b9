/*
 * Holds one compare rule as design-time metadata and maps it to and from the design tables. The
 * rule's own content lives in a CtCpRuleElement, and the id and name getters and setters read and
 * write straight through to it, so replacing that element with setRuleElement also changes the id
 * and name. On load, convertFromDesignMeta copies the creation date, modifier and modify date back
 * from a DesignCtCpRuleMeta. On save, setDesignMeta copies those values and the rule's key fields
 * into the design row. setDesignMetaL then fills the localized name columns once per locale.
 */
package kd.bos.ctcompare.metadata;

import java.util.Date;

import kd.bos.ctcompare.entity.CtCpRuleElement;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.DesignMeta;
import kd.bos.metadata.DesignMetaL;

public class CtCpRuleMetadata extends AbstractMetadata {

	private static final long serialVersionUID = 3486457334516498841L;
	/**
	 * Owns the rule body, including the id and name exposed by this class; it is created empty in
	 * the constructor and never null unless setRuleElement is given null.
	 */
	private CtCpRuleElement ruleElement;
	/**
	 * Defaults to the moment this object was built and is overwritten from the design row in
	 * convertFromDesignMeta.
	 */
	private Date createDate = new Date();
	/**
	 * Raised by beginInit and cleared by endInit; isInitialized reports it, and the code here does
	 * nothing else with it.
	 */
	private boolean _isInitialize;

	public CtCpRuleMetadata() {
		super();
		super.setModelType("CtCpRuleModel");
		this.ruleElement = new CtCpRuleElement();
	}

	/**
	 * The primary key is the rule element's id, so the metadata and its element always share one
	 * id.
	 */
	@SimplePropertyAttribute(isPrimaryKey = true)
	public String getId() {
		return ruleElement.getId();
	}

	public void setId(final String id) {
		this.ruleElement.setId(id);
	}

	public LocaleString getName() {
		return ruleElement.getName();
	}

	public void setName(final LocaleString name) {
		ruleElement.setName(name);
	}

	@Override
	@SimplePropertyAttribute
	@DefaultValueAttribute("ConvertRuleModel")
	public String getModelType() {
		return super.getModelType();
	}

	@ComplexPropertyAttribute
	public CtCpRuleElement getRuleElement() {
		return this.ruleElement;
	}

	public void setRuleElement(CtCpRuleElement ruleElement) {
		this.ruleElement = ruleElement;
	}

	@SimplePropertyAttribute
	public Date getCreateDate() {
		return this.createDate;
	}

	public void setCreateDate(final Date createDate) {
		this.createDate = createDate;
	}

	public void beginInit() {
		_isInitialize = true;
	}

	public void endInit() {
		_isInitialize = false;
	}

	public boolean isInitialized() {
		return _isInitialize;
	}

	public IDataEntityType getDesingerMetaType() {
		return OrmUtils.getDataEntityType(DesignCtCpRuleMeta.class);
	}

	public IDataEntityType getDesingerMetaLType() {
		return OrmUtils.getDataEntityType(DesignCtCpRuleMetaL.class);
	}

	@Override
	public void convertFromDesignMeta(DesignMeta designMeta) {
		super.convertFromDesignMeta(designMeta);
		DesignCtCpRuleMeta designRuleMeta = (DesignCtCpRuleMeta) designMeta;
		setCreateDate(designRuleMeta.getCreateDate());
		// A null modifier in the design row becomes the string "0", so getModifierId never returns
		// null after a load.
		setModifierId(designRuleMeta.getModifierId() == null ? "0" : String.valueOf(designRuleMeta.getModifierId()));
		setModifyDate(designRuleMeta.getModifyDate());

	}

	@Override
	protected void setDesignMeta(DesignMeta designMeta) {
		super.setDesignMeta(designMeta);
		CtCpRuleElement rule = this.getRuleElement();
		DesignCtCpRuleMeta designRuleMeta = (DesignCtCpRuleMeta) designMeta;
		designRuleMeta.setCreateDate(getCreateDate());
		// Reverse of the load mapping: a blank modifier id is stored as 0, and any other value
		// must parse as a long, or Long.valueOf throws.
		designRuleMeta.setModifierId(StringUtils.isBlank(getModifierId()) ? 0 : Long.valueOf(getModifierId()));
		designRuleMeta.setModifyDate(getModifyDate());
		// Copies the rule's source and target entity keys, status, number, version and other
		// fields onto the design row so they can be stored as their own columns.
		designRuleMeta.setsEntityKey(rule.getsEntityKey());
		designRuleMeta.settEntityKey(rule.gettEntityKey());
		designRuleMeta.setMonitordatefield(rule.getMonitordatefield());
		designRuleMeta.setEnabled(rule.isEnabled());
		designRuleMeta.setNumber(rule.getNumber());
		designRuleMeta.setSyncRuleKey(rule.getSyncRuleKey());
		designRuleMeta.setId(rule.getId());
		designRuleMeta.setTenantPathNumber(rule.getTenantPathNumber());
		designRuleMeta.setCompareType(rule.getCompareTypes());
		designRuleMeta.setCurrentVerId(rule.getCurrentVerId());
	}

	@Override
	protected void setDesignMetaL(String localeId, DesignMetaL designMetaL) {
		super.setDesignMetaL(localeId, designMetaL);
		DesignCtCpRuleMetaL designRuleMetaL = (DesignCtCpRuleMetaL) designMetaL;
		// Each locale row gets only that locale's text of the rule name and of the source and
		// target entity names.
		designRuleMetaL.setName(getName().getItem(localeId));
		designRuleMetaL.setsEntityName(getRuleElement().getsEntityName().getItem(localeId));

		designRuleMetaL.settEntityName(getRuleElement().gettEntityName().getItem(localeId));

	}

}
