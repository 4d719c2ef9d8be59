/*
 * Exposes DefaultGroovyMethods.sort for a java.util.Map receiver as a meta-method, with no
 * ordering argument. Both entry points cast the receiver and return the result of sort.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Map;

public class dgm$570 extends GeneratedMetaMethod {

    public dgm$570(final String name, final CachedClass declaringClass, final Class returnType, final Class[] 
parameters) {
        super (name, declaringClass, returnType, parameters);
    }

    /**
     * Only the receiver is read, and anything that is not a Map raises ClassCastException.
     */
    @Override
    public Object invoke(final Object object, final Object[] arguments) {
        return DefaultGroovyMethods.sort((Map) object);
    }

    @Override
    public final Object doMethodInvoke(final Object object, Object[] arguments){
        coerceArgumentsToClasses(arguments);
        return DefaultGroovyMethods.sort((Map) object);
    }

}
