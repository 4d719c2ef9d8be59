/*
 * Calls DefaultGroovyMethods.putAt on any receiver with a String name and a value, and returns
 * null.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/**
 * Implementation of putAt
 */
public class dgm$509 extends GeneratedMetaMethod {
    public dgm$509(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * args[0] must be a java.lang.String; a GString or other CharSequence fails the cast here.
     */
    public Object invoke(Object object, Object[] args) {
        DefaultGroovyMethods.putAt(object, (String) args[0], args[1]);
        return null;
    }

    /**
     * Passes the coerced entries, so the String cast applies to what coerceArgumentsToClasses
     * returns.
     */
    public final Object doMethodInvoke(Object object,Object[] argsToCoerce){
        Object[] argsToUse = coerceArgumentsToClasses(argsToCoerce);
        DefaultGroovyMethods.putAt(object, (String) argsToUse[0], argsToUse[1]);
        return null;
    }
}
