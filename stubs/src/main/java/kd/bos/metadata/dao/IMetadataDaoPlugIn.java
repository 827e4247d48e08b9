/*
 * Stand-in for the host platform: a model's DAO plug-in. The default save stores each metadata's
 * design row (its XML as FData, deployed) and one locale row per locale of its name.
 */
package kd.bos.metadata.dao;

import kd.bos.data.BusinessDataWriter;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.DesignMeta;

public interface IMetadataDaoPlugIn {
	default void save(AbstractMetadata[] metadatas) {
		for (AbstractMetadata metadata : metadatas) {
			DesignMeta designMeta = metadata.createDesignMeta();
			designMeta.setData(new MetadataSerializer(metadata.getModelType()).buildDiffXml(metadata, null, false));
			designMeta.deployMetadata();
			BusinessDataWriter.save(metadata.getDesingerMetaType(), new Object[] { designMeta });
			for (String localeId : metadata.getName().keySet()) {
				BusinessDataWriter.save(metadata.getDesingerMetaLType(), new Object[] { metadata.createDesignMetaL(localeId) });
			}
		}
	}

	default void afterReadMeta(AbstractMetadata meta) {
	}
}
