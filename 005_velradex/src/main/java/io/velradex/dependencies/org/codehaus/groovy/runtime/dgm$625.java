/*
 * Exposes tail on a List receiver as a meta-method that takes no arguments; for example, [1, 2, 3]
 * yields [2, 3].
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.List;

public class dgm$625 extends GeneratedMetaMethod {
    public dgm$625(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args){
// The List cast selects this overload over the Iterable and array ones.
return   DefaultGroovyMethods.tail((( List ) object));
}

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The coerced array is discarded because only the receiver reaches tail.
        coerceArgumentsToClasses(argumentArray);
        return   DefaultGroovyMethods.tail((( List ) object));
    }
}
