/*
 * Exposes DefaultGroovyMethods.getAt for a byte[] receiver with an ObjectRange argument. Separate
 * classes here handle the IntRange and general Range forms.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.ObjectRange;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$248 extends GeneratedMetaMethod {

    public dgm$248(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Only an ObjectRange passes the argument cast. An IntRange argument, for example, is routed
     * to the IntRange variant instead of this one.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.getAt((byte[]) object, (ObjectRange) args[0]);
    }

    /**
     * Coerces the argument array before applying the same casts as invoke.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt((byte[]) object, (ObjectRange) argumentArray[0]);
    }
}
