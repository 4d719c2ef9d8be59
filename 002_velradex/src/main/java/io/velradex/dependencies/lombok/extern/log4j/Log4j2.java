/*
 * Marker annotation for types that is kept only in source and dropped by the compiler; topic is
 * optional.
 */
package io.velradex.dependencies.lombok.extern.log4j;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface Log4j2 {
    String topic() default "";
}
