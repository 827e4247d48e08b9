/*
 * Stand-in for the host platform: a registered model type, read from the resource
 * domainmodel/NAME.properties (metadataClass, daoPlugIn).
 */
package kd.bos.metadata.domainmodel;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import kd.bos.exception.KDException;
import kd.bos.metadata.dao.IMetadataDaoPlugIn;

public class DomainModelType {
	private final Properties registration = new Properties();

	private DomainModelType() {
	}

	public static DomainModelType getDomainModelType(String name, boolean runtime) {
		DomainModelType type = new DomainModelType();
		try (InputStream in = DomainModelType.class.getResourceAsStream("/domainmodel/" + name + ".properties")) {
			if (in != null) {
				type.registration.load(in);
			}
		} catch (IOException e) {
			throw new KDException(e);
		}
		return type;
	}

	public Class<?> getMetadataClass() {
		try {
			return Class.forName(registration.getProperty("metadataClass"));
		} catch (ClassNotFoundException | NullPointerException e) {
			throw new KDException(e);
		}
	}

	/** The model's DAO plug-in; a bare IMetadataDaoPlugIn when none is registered. */
	public IMetadataDaoPlugIn createDaoPlugIn() {
		String plugIn = registration.getProperty("daoPlugIn");
		try {
			return plugIn == null ? new IMetadataDaoPlugIn() {
			} : (IMetadataDaoPlugIn) Class.forName(plugIn).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new KDException(e);
		}
	}
}
