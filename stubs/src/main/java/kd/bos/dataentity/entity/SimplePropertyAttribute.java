/*
 * Stand-in for the host platform: marks a getter as a simple property; for ORM entities, its column.
 */
package kd.bos.dataentity.entity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SimplePropertyAttribute {
	String alias() default "";

	int dbType() default 0;

	boolean isPrimaryKey() default false;

	boolean isDbIgnore() default false;
}
