/*
 * Calls DefaultGroovyMethods.putAt with a List receiver, an index and a value, turning the index
 * into a primitive int through DefaultTypeTransformation.intUnbox; returns null.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.List;

/**
 * Implementation of putAt
 */
public class dgm$516 extends GeneratedMetaMethod {
    public dgm$516(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * For args {2, "x"}, Integer 2 unboxes to int 2 and "x" passes through as an Object, giving
     * putAt(list, 2, "x").
     */
    public Object invoke(Object object, Object[] args) {
        DefaultGroovyMethods.putAt((List) object, DefaultTypeTransformation.intUnbox(args[0]), args[1]);
        return null;
    }

    /**
     * Unboxes the index taken from the coerced array.
     */
    public final Object doMethodInvoke(Object object,Object[] argsToCoerce){
        Object[] argsToUse = coerceArgumentsToClasses(argsToCoerce);
        DefaultGroovyMethods.putAt((List) object, DefaultTypeTransformation.intUnbox(argsToUse[0]), argsToUse[1]);
        return null;
    }
}
