/*
 * Calls DefaultGroovyMethods.putAt with a List receiver where both the index argument and the
 * value are Lists, returning null.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.List;

/**
 * Implementation of putAt
 */
public class dgm$518 extends GeneratedMetaMethod {
    public dgm$518(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * Casting args[1] to List binds this call to the List-value overload; an args[1] that is not a
     * List throws ClassCastException.
     */
    public Object invoke(Object object, Object[] args) {
        DefaultGroovyMethods.putAt((List) object, (List) args[0], (List) args[1]);
        return null;
    }

    /**
     * Same call over the coerced array.
     */
    public final Object doMethodInvoke(Object object,Object[] argsToCoerce){
        Object[] argsToUse = coerceArgumentsToClasses(argsToCoerce);
        DefaultGroovyMethods.putAt((List) object, (List) argsToUse[0], (List) argsToUse[1]);
        return null;
    }
}
