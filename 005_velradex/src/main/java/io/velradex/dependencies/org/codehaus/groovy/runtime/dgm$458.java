/*
 * Combines an object array receiver with an Iterable argument through the static plus helper, as a
 * dispatchable meta method.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$458 extends GeneratedMetaMethod {

    public dgm$458(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * A primitive array receiver fails this cast, since int[] is not an Object[].
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.plus((Object[]) object, (Iterable) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.plus((Object[]) object, (Iterable) argumentArray[0]);
    }
}
