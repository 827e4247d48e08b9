/*
 * Creates blank compare rules and converts CtCpRuleMetadata to and from maps, diff XML and JSON.
 * All conversions go through one MetadataSerializer built for the "CtCpRuleModel" model type,
 * which is the model type CtCpRuleMetadata sets on itself. The JSON paths reuse that serializer's
 * binder. XML reading changes path based on a system parameter.
 */
package kd.bos.ctcompare.metadata;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.id.ID;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.domainmodel.DomainModelBinder;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.svc.util.SystemParamUtil;

/**
 * 多租户对比规则模板 
 */
public class CtCpRuleTemplate {

	private MetadataSerializer metaSerializer;

	public CtCpRuleTemplate() {
		// The model type must match the one set in the CtCpRuleMetadata constructor, or the
		// serializer would bind a different domain model.
		this.metaSerializer = new MetadataSerializer("CtCpRuleModel");
	}

	/**
	 * 创建元数据
	 * 
	 * @return
	 */
	public CtCpRuleMetadata CreateBlankRule() {
		CtCpRuleMetadata ruleMetadata = new CtCpRuleMetadata();
		LocaleString name = new LocaleString();
		// Only a zh_CN name is set, loaded from a resource with the given default text.
		name.setItem("zh_CN", ResManager.loadKDString("对比方案", "CtCpRuleTemplate_0", "bos-ctcompare-metadata", new Object[0]));
		ruleMetadata.setName(name);
		ruleMetadata.setDevType("0");
		ruleMetadata.setSubSysId(0);
		ruleMetadata.setBizappId("");
		// A new rule starts disabled and gets freshly generated job and plan ids, so two blank
		// rules never share them.
		ruleMetadata.getRuleElement().setEnabled(false);
		ruleMetadata.getRuleElement().setJobId(ID.genStringId());
		ruleMetadata.getRuleElement().setPlanId(ID.genStringId());
		return ruleMetadata;
	}

	/**
	 * 元数据序列化为Map
	 * 
	 * @param meta 元数据
	 * @return 数据值类型
	 */
	public Map<String, Object> serializeToMap(CtCpRuleMetadata meta) {
		return this.metaSerializer.serializeToMap(meta);
	}

	/**
	 * 由Map反序列化元数据
	 * 
	 * @param metaMap 对比方案元数据
	 * @param baseObject 基础对象
	 * @return 元数据
	 */
	public CtCpRuleMetadata deserializeFromMap(Map<String, Object> metaMap, Object baseObject) {
		return (CtCpRuleMetadata) this.metaSerializer.deserializeFromMap(metaMap, baseObject);
	}

	/**
	 * 构建xml数据
	 * 
	 * @param metadata 对比方案元数据
	 * @param baseMetadata 基础数据
	 * @param onlyLocaleValue
	 * @return xml字符串
	 */
	public String buildDiffXml(CtCpRuleMetadata metadata, CtCpRuleMetadata baseMetadata, boolean onlyLocaleValue) {
		return this.metaSerializer.buildDiffXml(metadata, baseMetadata, onlyLocaleValue);
	}

	/**
	 * 取元数据
	 * 
	 * @param diffXml 差异化xml
	 * @param baseMetadata 基础元数据
	 * @return 元数据
	 */
	public CtCpRuleMetadata getMetadata(String diffXml, CtCpRuleMetadata baseMetadata) {
		// When this MC parameter is on, the XML is read by a separately built DcxmlSerializer that
		// ignores primary keys of collection entries; otherwise the shared serializer is used.
		boolean ignorePk = SystemParamUtil.getMcParam("BOTP_METADATA_DESERIALIZE_IGNORE_PK");
		if (ignorePk) {
			DomainModelBinder binder = new DomainModelBinder(
					DomainModelType.getDomainModelType("CtCpRuleModel", false));
			DcxmlSerializer xmlSerializer = new DcxmlSerializer(binder);

			// Locale values are read as not full on this path, unlike JSON serialization, which
			// marks them full.
			xmlSerializer.setIsLocaleValueFull(false);

			// 忽略集合实体主键
			xmlSerializer.setColloctionIgnorePKValue(true);
			return (CtCpRuleMetadata) xmlSerializer.deserializeFromString(diffXml, baseMetadata);
		}
		return (CtCpRuleMetadata) this.metaSerializer.deserializeFromXml(diffXml, baseMetadata);
	}

	/**
	 * 序列化字符串
	 * 
	 * @param metadata 对比方案元数据
	 * @param baseMetadata 基础元数据
	 * @return 序列化字符串
	 */
	public String serializeToJSONString(CtCpRuleMetadata metadata, CtCpRuleMetadata baseMetadata) {
		DcJsonSerializer jsonSerializer = new DcJsonSerializer(this.metaSerializer.getBinder());

		// Marks locale values as full before serializing the metadata against the base metadata.
		jsonSerializer.setIsLocaleValueFull(true);

		return jsonSerializer.serializeToString(metadata, baseMetadata);
	}

	/**
	 * 由json字符串获取对象
	 * 
	 * @param json JSON
	 * @param baseMetadata 基础元数据
	 * @return 对象
	 */
	public Object deserializeFromJSONString(String json, CtCpRuleMetadata baseMetadata) {
		DcJsonSerializer jsonSerializer = new DcJsonSerializer(this.metaSerializer.getBinder());
		// Returns a plain Object, so callers must cast it; the base metadata is passed through as
		// given.
		return jsonSerializer.deserializeFromString(json, baseMetadata);
	}
}
