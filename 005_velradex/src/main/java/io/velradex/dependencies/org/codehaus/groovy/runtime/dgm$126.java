/*
 * Adapts countBy for an Iterator receiver with a Closure argument to the meta method interface
 * used by the runtime.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Iterator;

public class dgm$126 extends GeneratedMetaMethod {
    public dgm$126(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        // The receiver here is the Iterator itself, not an Iterable, so the cast fails for a
        // collection passed directly.
        return DefaultGroovyMethods.countBy((Iterator) object, (Closure) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] args) {
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.countBy((Iterator) object, (Closure) args[0]);
    }
}
