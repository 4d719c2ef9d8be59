package io.velradex.dependencies.lombok.experimental;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <em>(Experimental)</em>
 * Source-only lombok marker for a method or constructor that lombok should
 * ignore when checking for conflicts with the members it generates.
 */
@Target({ ElementType.METHOD, ElementType.CONSTRUCTOR })
@Retention(RetentionPolicy.SOURCE)
public @interface Tolerate { }
