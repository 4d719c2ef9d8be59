/*
 * Exposes DefaultGroovyMethods.init for a SortedSet receiver as a meta method without arguments.
 * invoke and doMethodInvoke both cast the receiver and delegate to that static call.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.SortedSet;

public class dgm$333 extends GeneratedMetaMethod {
    // types: SortedSet 
    public dgm$333(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // The SortedSet cast selects this overload at compile time rather than the List one, and
        // args is not read.
        return DefaultGroovyMethods.init(((SortedSet) object));
    }

    public final Object doMethodInvoke(Object object, Object[] argsToCoerce) {
        coerceArgumentsToClasses(argsToCoerce);
        return DefaultGroovyMethods.init(((SortedSet) object));
    }
}
