/*
 * Stand-in for the host platform: maps and diff XML of a model's metadata.
 */
package kd.bos.metadata.dao;

import java.util.Map;

import com.fasterxml.jackson.core.type.TypeReference;

import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.metadata.domainmodel.DomainModelBinder;
import kd.bos.metadata.domainmodel.DomainModelType;

public class MetadataSerializer {
	private final DomainModelBinder binder;

	public MetadataSerializer(String modelType) {
		this.binder = new DomainModelBinder(DomainModelType.getDomainModelType(modelType, false));
	}

	public DomainModelBinder getBinder() {
		return binder;
	}

	public Map<String, Object> serializeToMap(Object meta) {
		return binder.getMapper().convertValue(binder.toTree(meta, null), new TypeReference<Map<String, Object>>() {
		});
	}

	public Object deserializeFromMap(Map<String, Object> map, Object base) {
		return binder.fromTree(binder.getMapper().valueToTree(map), base);
	}

	public String buildDiffXml(Object meta, Object base, boolean onlyLocaleValue) {
		return new DcxmlSerializer(binder).serializeToString(meta, base);
	}

	public Object deserializeFromXml(String xml, Object base) {
		return new DcxmlSerializer(binder).deserializeFromString(xml, base);
	}
}
