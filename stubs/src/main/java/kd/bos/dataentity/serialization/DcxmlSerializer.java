/*
 * Stand-in for the host platform: XML text of a model's objects, through its binder.
 */
package kd.bos.dataentity.serialization;

import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import kd.bos.exception.KDException;
import kd.bos.metadata.domainmodel.DomainModelBinder;

public class DcxmlSerializer {
	private static final XmlMapper XML = new XmlMapper();
	private final DomainModelBinder binder;
	private boolean isLocaleValueFull;
	private boolean colloctionIgnorePKValue;

	public DcxmlSerializer(DomainModelBinder binder) {
		this.binder = binder;
	}

	public void setIsLocaleValueFull(boolean isLocaleValueFull) {
		this.isLocaleValueFull = isLocaleValueFull;
	}

	public void setColloctionIgnorePKValue(boolean colloctionIgnorePKValue) {
		this.colloctionIgnorePKValue = colloctionIgnorePKValue;
	}

	public String serializeToString(Object obj, Object base) {
		try {
			return XML.writer().withRootName(obj.getClass().getSimpleName()).writeValueAsString(binder.toTree(obj, base));
		} catch (Exception e) {
			throw new KDException(e);
		}
	}

	public Object deserializeFromString(String xml, Object base) {
		try {
			return binder.fromTree(XML.readTree(xml), base);
		} catch (Exception e) {
			throw new KDException(e);
		}
	}
}
