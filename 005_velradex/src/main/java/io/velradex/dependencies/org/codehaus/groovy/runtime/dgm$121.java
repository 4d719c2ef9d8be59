/*
 * Adapts count for an Iterator receiver with a Closure in args[0] to the meta method interface,
 * while the value-based Iterator overload is in dgm$122.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Iterator;

public class dgm$121 extends GeneratedMetaMethod {
    public dgm$121(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        // The Closure cast picks the predicate overload at compile time, so passing a non-Closure
        // here throws ClassCastException rather than falling back to the value overload.
        return DefaultGroovyMethods.count((Iterator) object, (Closure) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] args) {
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.count((Iterator) object, (Closure) args[0]);
    }
}
