/*
 * Wraps DefaultGroovyMethods.removeAll for a Collection receiver and an Object array argument,
 * boxing the boolean it returns into a Boolean.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.Collection;

/**
 * Implementation of removeAll
 */
public class dgm$519 extends GeneratedMetaMethod {
    public dgm$519(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * args[0] must itself be an array of a reference type: an Object[] or String[] passes the
     * cast, but an int[] or a List throws ClassCastException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultTypeTransformation.box(DefaultGroovyMethods.removeAll((Collection) object, (Object[]) args[0]));
    }

    /**
     * Same call over the coerced array.
     */
    public final Object doMethodInvoke(Object object,Object[] argsToCoerce){
        Object[] argsToUse = coerceArgumentsToClasses(argsToCoerce);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.removeAll((Collection) object, (Object[]) argsToUse[0]));
    }
}
