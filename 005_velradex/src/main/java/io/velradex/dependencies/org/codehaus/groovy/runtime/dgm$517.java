/*
 * Routes to DefaultGroovyMethods.putAt for a List receiver with a List as the index argument and
 * one uncast value, returning null.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.List;

/**
 * Implementation of putAt
 */
public class dgm$517 extends GeneratedMetaMethod {
    public dgm$517(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * args[0] must be a List or null; args[1] is typed Object, so even a List there binds to this
     * overload rather than the List-value one.
     */
    public Object invoke(Object object, Object[] args) {
        DefaultGroovyMethods.putAt((List) object, (List) args[0], args[1]);
        return null;
    }

    public final Object doMethodInvoke(Object object,Object[] argsToCoerce){
        Object[] argsToUse = coerceArgumentsToClasses(argsToCoerce);
        DefaultGroovyMethods.putAt((List) object, (List) argsToUse[0], argsToUse[1]);
        return null;
    }
}
