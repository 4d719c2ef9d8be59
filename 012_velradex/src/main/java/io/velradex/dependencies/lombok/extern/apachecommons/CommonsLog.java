package io.velradex.dependencies.lombok.extern.apachecommons;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Source-only lombok marker requesting a logger for <a href="http://commons.apache.org/proper/commons-logging/">Apache Commons Logging</a>.
 * The {@code topic} names the logger.
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface CommonsLog {
	/**
	 * Empty by default; the logger name then comes from the annotated type rather than an explicit
	 * topic.
	 */
	String topic() default "";
}
