/*
 * Exposes Groovy truth for a java.util.Iterator: the receiver is cast to Iterator,
 * DefaultGroovyMethods.asBoolean yields a primitive boolean, and DefaultTypeTransformation.box
 * wraps it for the Object return.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.Iterator;

public class dgm$32 extends GeneratedMetaMethod {
    public dgm$32(String name, CachedClass declaringClass, Class klass, Class[] pt) {
        super(name, declaringClass, klass, pt);
    }

    /**
     * No arguments are read; a receiver that is not an Iterator fails the cast with
     * ClassCastException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultTypeTransformation.box(DefaultGroovyMethods.asBoolean(((Iterator)object)));
    }

    public final Object doMethodInvoke(Object object, Object[] argsArray) {
        argsArray = coerceArgumentsToClasses(argsArray);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.asBoolean(((Iterator)object)));
    }
}
