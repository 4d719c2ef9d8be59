package io.velradex.dependencies.lombok.experimental;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <em>(Experimental)</em>
 * Deprecated source-only lombok marker for value classes.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.SOURCE)
@Deprecated
public @interface Value {
	/**
	 * Name of a static factory method to generate; empty for none.
	 */
	String staticConstructor() default "";
}
