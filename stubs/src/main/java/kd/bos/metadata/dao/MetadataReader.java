/*
 * Stand-in for the host platform: reads a metadata back from its design row (in the app group's
 * tables when one is set): FData read with the model's serializer, then convertFromDesignMeta and
 * the DAO plug-in's afterReadMeta. Runtime and base flags read the same row here.
 */
package kd.bos.metadata.dao;

import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlParameter;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.DesignMeta;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.metadata.upgrade.UpgradeHelper;

public class MetadataReader {
	private boolean colloctionIgnorePKValue;
	private String appGroup;

	public void setColloctionIgnorePKValue(boolean colloctionIgnorePKValue) {
		this.colloctionIgnorePKValue = colloctionIgnorePKValue;
	}

	public void setAppGroup(String appGroup) {
		this.appGroup = appGroup;
	}

	public AbstractMetadata readMeta(String id, IDataEntityType designType, boolean runtime, boolean isBaseMeta) {
		IDataEntityType type = UpgradeHelper.getDataEntityType(designType, null, appGroup);
		DesignMeta designMeta = DB.query(new DBRoute(type.getDBRouteKey()), "SELECT * FROM " + type.getAlias() + " WHERE FID = ?",
				new SqlParameter[] { new SqlParameter(":FID", Types.VARCHAR, id) },
				rs -> rs.next() ? (DesignMeta) read(rs, type) : null);
		if (designMeta == null) {
			return null;
		}
		String modelType = designMeta.getModelType();
		AbstractMetadata meta = (AbstractMetadata) new MetadataSerializer(modelType).deserializeFromXml(designMeta.getData(), null);
		meta.convertFromDesignMeta(designMeta);
		DomainModelType.getDomainModelType(modelType, runtime).createDaoPlugIn().afterReadMeta(meta);
		return meta;
	}

	private static Object read(ResultSet rs, IDataEntityType type) throws Exception {
		Object row = type.createInstance();
		for (Map.Entry<String, Method> column : type.getColumns().entrySet()) {
			Class<?> javaType = column.getValue().getReturnType();
			String name = column.getKey();
			Object value = rs.getObject(name);
			if (javaType == String.class) {
				value = rs.getString(name);
			} else if (value instanceof Timestamp) {
				value = new Date(((Timestamp) value).getTime());
			} else if (value instanceof Number) {
				value = javaType == int.class || javaType == Integer.class ? ((Number) value).intValue() : ((Number) value).longValue();
			}
			if (value != null || !javaType.isPrimitive()) {
				OrmUtils.getSetter(column.getValue()).invoke(row, value);
			}
		}
		return row;
	}
}
