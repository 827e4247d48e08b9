/*
 * Stand-in for the host platform: binds objects of a model to property trees with Jackson, seeing
 * only getters with the property attributes. A tree against a base keeps what differs; a tree read
 * onto a base starts from a copy of it, and with no base from the model's metadata class.
 */
package kd.bos.metadata.domainmodel;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyName;
import com.fasterxml.jackson.databind.introspect.Annotated;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;
import com.fasterxml.jackson.databind.node.ObjectNode;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.exception.KDException;

public class DomainModelBinder {
	private static final ObjectMapper MAPPER = new ObjectMapper()
			.setAnnotationIntrospector(new JacksonAnnotationIntrospector() {
				private static final long serialVersionUID = 1L;

				@Override
				public PropertyName findNameForSerialization(Annotated a) {
					boolean property = a.hasAnnotation(SimplePropertyAttribute.class) || a.hasAnnotation(ComplexPropertyAttribute.class);
					return property ? PropertyName.USE_DEFAULT : super.findNameForSerialization(a);
				}
			}).setVisibility(PropertyAccessor.ALL, Visibility.NONE)
			.setVisibility(PropertyAccessor.SETTER, Visibility.PUBLIC_ONLY)
			.setSerializationInclusion(Include.NON_EMPTY)
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	private final DomainModelType domainModelType;

	public DomainModelBinder(DomainModelType domainModelType) {
		this.domainModelType = domainModelType;
	}

	public ObjectMapper getMapper() {
		return MAPPER;
	}

	public ObjectNode toTree(Object obj, Object base) {
		ObjectNode tree = MAPPER.valueToTree(obj);
		sameOrEmpty(tree, base == null ? null : MAPPER.valueToTree(base));
		return tree;
	}

	public Object fromTree(JsonNode tree, Object base) {
		try {
			if (base == null) {
				return MAPPER.treeToValue(tree, domainModelType.getMetadataClass());
			}
			return MAPPER.treeToValue(merge(MAPPER.valueToTree(base), tree), base.getClass());
		} catch (Exception e) {
			throw new KDException(e);
		}
	}

	/** Drops from the value what equals the base, and the objects left empty. */
	private static boolean sameOrEmpty(JsonNode value, JsonNode base) {
		if (value.isObject()) {
			value.properties().removeIf(p -> sameOrEmpty(p.getValue(), base == null ? null : base.get(p.getKey())));
			if (value.isEmpty()) {
				return true;
			}
		}
		return value.equals(base);
	}

	private static JsonNode merge(JsonNode base, JsonNode diff) {
		if (!base.isObject() || !diff.isObject()) {
			return diff;
		}
		diff.properties().forEach(p -> ((ObjectNode) base).set(p.getKey(),
				base.has(p.getKey()) ? merge(base.get(p.getKey()), p.getValue()) : p.getValue()));
		return base;
	}
}
