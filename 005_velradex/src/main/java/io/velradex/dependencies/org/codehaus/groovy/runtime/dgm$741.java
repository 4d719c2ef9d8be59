/*
 * Adapts DefaultGroovyMethods.unique for a List receiver with a boolean argument into a meta
 * method. The boolean arrives as an Object and is unboxed before the call.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.List;

public class dgm$741 extends GeneratedMetaMethod {
    public dgm$741(String name, CachedClass klass, Class returnType, Class[] parameterTypes) {
        super(name, klass, returnType, parameterTypes);
    }

    /**
     * booleanUnbox turns args[0] into a primitive boolean, because the target takes a boolean
     * rather than an Object; a Boolean.TRUE argument arrives as true.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.unique((List) object, DefaultTypeTransformation.booleanUnbox(args[0]));
    }

    public final Object doMethodInvoke(Object object, Object[] argsArray) {
        // Coercion runs first, so the value handed to booleanUnbox is the coerced one.
        Object[] args = coerceArgumentsToClasses(argsArray);
        return DefaultGroovyMethods.unique(
                (List) object, DefaultTypeTransformation.booleanUnbox(args[0]));
    }
}
