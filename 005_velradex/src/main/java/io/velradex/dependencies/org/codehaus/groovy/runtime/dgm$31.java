/*
 * Exposes Groovy truth for a java.util.Enumeration as a meta method: both entry points cast the
 * receiver to Enumeration, ask DefaultGroovyMethods.asBoolean for a primitive boolean, and wrap it
 * with DefaultTypeTransformation.box so it fits the Object return type.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.Enumeration;

public class dgm$31 extends GeneratedMetaMethod {
    public dgm$31(String name, CachedClass declaringClass, Class klass, Class[] pt) {
        super(name, declaringClass, klass, pt);
    }

    /**
     * The method takes no arguments beyond the receiver; a receiver that is not an Enumeration
     * fails here with ClassCastException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultTypeTransformation.box(DefaultGroovyMethods.asBoolean(((Enumeration)object)));
    }

    public final Object doMethodInvoke(Object object, Object[] argsArray) {
        argsArray = coerceArgumentsToClasses(argsArray);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.asBoolean(((Enumeration)object)));
    }
}
