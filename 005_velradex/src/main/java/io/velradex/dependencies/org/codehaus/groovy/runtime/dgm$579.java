/*
 * Exposes spread for a Map receiver. Both entry points cast the receiver to Map and call
 * DefaultGroovyMethods.spread without using any argument.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Map;

public class dgm$579 extends GeneratedMetaMethod {

    public dgm$579(final String name, final CachedClass declaringClass, final Class returnType, final Class[] 
parameters) {
        super (name, declaringClass, returnType, parameters);
    }

    @Override
    public Object invoke(final Object object, final Object[] arguments) {
        // No argument is read, so an empty array is fine. A receiver that is not a Map throws
        // ClassCastException.
        return DefaultGroovyMethods.spread((Map) object);
    }

    @Override
    public final Object doMethodInvoke(final Object object, Object[] arguments){
        // The coerced result is unused because spread receives only the receiver.
        coerceArgumentsToClasses(arguments);
        return DefaultGroovyMethods.spread((Map) object);
    }

}
