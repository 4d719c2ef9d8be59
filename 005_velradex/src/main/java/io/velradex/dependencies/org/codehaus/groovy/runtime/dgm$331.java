/*
 * Binds DefaultGroovyMethods.init for an Iterator receiver with no arguments.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Iterator;

public class dgm$331 extends GeneratedMetaMethod {
    public dgm$331(String name, CachedClass declaringClass, Class klass, Class[] pt) {
        super(name, declaringClass, klass, pt);
    }

    public Object invoke(Object object, Object[] args) {
        // Casting to Iterator selects the Iterator overload of init; the result is returned as is.
        return DefaultGroovyMethods.init(((Iterator)object));
    }

    public final Object doMethodInvoke(Object object, Object[] argsArray) {
        argsArray = coerceArgumentsToClasses(argsArray);
        return DefaultGroovyMethods.init(((Iterator)object));
    }
}
