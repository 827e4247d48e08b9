/*
 * Stand-in for the host platform: JSON text of a model's objects, through its binder.
 */
package kd.bos.dataentity.serialization;

import kd.bos.exception.KDException;
import kd.bos.metadata.domainmodel.DomainModelBinder;

public class DcJsonSerializer {
	private final DomainModelBinder binder;
	private boolean isLocaleValueFull;

	public DcJsonSerializer(DomainModelBinder binder) {
		this.binder = binder;
	}

	public void setIsLocaleValueFull(boolean isLocaleValueFull) {
		this.isLocaleValueFull = isLocaleValueFull;
	}

	public String serializeToString(Object obj, Object base) {
		return binder.toTree(obj, base).toString();
	}

	public Object deserializeFromString(String json, Object base) {
		try {
			return binder.fromTree(binder.getMapper().readTree(json), base);
		} catch (Exception e) {
			throw new KDException(e);
		}
	}
}
