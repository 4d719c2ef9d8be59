/*
 * Exposes DefaultGroovyMethods.intersect for a SortedSet receiver and an Iterable argument. Both
 * entry points cast and delegate, and doMethodInvoke uses the coerced argument array.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.SortedSet;

public class dgm$352 extends GeneratedMetaMethod {
    // types: SortedSet, Iterable 
    public dgm$352(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // SortedSet is more specific than Set, so this cast selects the SortedSet overload even
        // though the receiver would also pass a Set cast.
        return DefaultGroovyMethods.intersect((SortedSet) object, (Iterable) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argsToCoerce) {
        argsToCoerce = coerceArgumentsToClasses(argsToCoerce);
        return DefaultGroovyMethods.intersect((SortedSet) object, (Iterable) argsToCoerce[0]);
    }
}
