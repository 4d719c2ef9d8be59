/*
 * Exposes tail on a SortedSet receiver as a meta-method that takes no arguments; for example, a
 * sorted set {1, 2, 3} yields {2, 3}.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.SortedSet;

public class dgm$626 extends GeneratedMetaMethod {
    public dgm$626(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args){
// The SortedSet cast selects this overload, and any other receiver type throws ClassCastException.
return   DefaultGroovyMethods.tail((( SortedSet ) object));
}

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The coerced result is unused since tail takes only the receiver.
        coerceArgumentsToClasses(argumentArray);
        return   DefaultGroovyMethods.tail((( SortedSet ) object));
    }
}
