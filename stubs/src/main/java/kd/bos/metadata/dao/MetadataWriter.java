/*
 * Stand-in for the host platform: saves metadata through its model's DAO plug-in.
 */
package kd.bos.metadata.dao;

import java.util.HashMap;
import java.util.Map;

import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.domainmodel.DomainModelType;

public class MetadataWriter {
	private final String modelType;

	public MetadataWriter(String modelType) {
		this.modelType = modelType;
	}

	public Map<String, Object> save(AbstractMetadata[] metadatas) {
		DomainModelType.getDomainModelType(modelType, false).createDaoPlugIn().save(metadatas);
		Map<String, Object> result = new HashMap<>();
		result.put("success", true);
		return result;
	}
}
