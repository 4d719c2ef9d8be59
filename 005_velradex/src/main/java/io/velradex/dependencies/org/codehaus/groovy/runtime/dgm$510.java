/*
 * Calls DefaultGroovyMethods.putAt with a BitSet receiver, an IntRange and a primitive boolean,
 * unboxing the second argument with DefaultTypeTransformation.booleanUnbox first; returns null.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.IntRange;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.BitSet;

/**
 * Implementation of putAt
 */
public class dgm$510 extends GeneratedMetaMethod {
    public dgm$510(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * args[0] must be an IntRange or null, and args[1] goes through booleanUnbox, so Boolean.TRUE
     * becomes true before putAt runs.
     */
    public Object invoke(Object object, Object[] args) {
        DefaultGroovyMethods.putAt((BitSet) object, (IntRange) args[0], DefaultTypeTransformation.booleanUnbox(args[1]));
        return null;
    }

    /**
     * Same call, with both values read from the coerced array.
     */
    public final Object doMethodInvoke(Object object,Object[] argsToCoerce){
        Object[] argsToUse = coerceArgumentsToClasses(argsToCoerce);
        DefaultGroovyMethods.putAt((BitSet) object, (IntRange) argsToUse[0], DefaultTypeTransformation.booleanUnbox(argsToUse[1]));
        return null;
    }
}
