package io.velradex.dependencies.lombok.extern.jbosslog;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Source-only lombok marker requesting a logger for <a href="http://www.jboss.org/logmanager/">JBoss Log Manager (TM)</a>.
 * The {@code topic} names the logger.
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface JBossLog {
	/**
	 * When left empty, the logger is named after the annotated type instead of a given topic.
	 */
	String topic() default "";
}
