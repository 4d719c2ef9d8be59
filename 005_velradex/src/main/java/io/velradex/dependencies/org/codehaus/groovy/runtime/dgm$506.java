/*
 * Wraps DefaultGroovyMethods.push for a List receiver and one value, boxing the boolean it returns
 * so callers get a Boolean object.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.List;

/**
 * Implementation of push
 */
public class dgm$506 extends GeneratedMetaMethod {
    public dgm$506(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * args[0] is passed uncast, so any element type can be pushed; a receiver that is not a List
     * throws ClassCastException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultTypeTransformation.box(DefaultGroovyMethods.push((List) object, args[0]));
    }

    /**
     * Same push over the coerced array.
     */
    public final Object doMethodInvoke(Object object,Object[] argsToCoerce){
        Object[] argsToUse = coerceArgumentsToClasses(argsToCoerce);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.push((List) object, argsToUse[0]));
    }
}
