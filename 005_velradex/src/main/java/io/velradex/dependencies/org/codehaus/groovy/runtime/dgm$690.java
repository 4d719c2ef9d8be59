/*
 * Exposes toSorted for a Map receiver as a meta-method. Both entry points cast the receiver to Map
 * and return the result of DefaultGroovyMethods.toSorted, passing no arguments on.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Map;

public class dgm$690 extends GeneratedMetaMethod {
    public dgm$690(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {return DefaultGroovyMethods.toSorted((Map) object);}

    /**
     * Only the Map itself reaches toSorted. A receiver that is not a Map fails the cast with
     * ClassCastException.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toSorted((Map) object);
    }
}
