/*
 * Calls DefaultGroovyMethods.putAt with a BitSet receiver, an index and a boolean, unboxing them
 * through intUnbox and booleanUnbox so the overload with primitive parameters is bound; returns
 * null.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.BitSet;

/**
 * Implementation of putAt
 */
public class dgm$511 extends GeneratedMetaMethod {
    public dgm$511(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * For args {5, Boolean.TRUE}, Integer 5 becomes int 5 and TRUE becomes true, so putAt receives
     * (bitSet, 5, true).
     */
    public Object invoke(Object object, Object[] args) {
        DefaultGroovyMethods.putAt((BitSet) object, DefaultTypeTransformation.intUnbox(args[0]), DefaultTypeTransformation.booleanUnbox(args[1]));
        return null;
    }

    /**
     * Unboxing is applied after coercion, to the entries of the coerced array.
     */
    public final Object doMethodInvoke(Object object,Object[] argsToCoerce){
        Object[] argsToUse = coerceArgumentsToClasses(argsToCoerce);
        DefaultGroovyMethods.putAt((BitSet) object, DefaultTypeTransformation.intUnbox(argsToUse[0]), DefaultTypeTransformation.booleanUnbox(argsToUse[1]));
        return null;
    }
}
