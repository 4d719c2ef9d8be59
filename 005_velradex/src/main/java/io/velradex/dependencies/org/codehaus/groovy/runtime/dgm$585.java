/*
 * Exposes subsequences for a List receiver. Both entry points cast the receiver and delegate
 * directly, and neither one passes any argument on.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.List;

public class dgm$585 extends GeneratedMetaMethod {

    public dgm$585(final String name, final CachedClass declaringClass, final Class returnType, 
final Class[] parameters) {
        super (name, declaringClass, returnType, parameters);
    }

    @Override
    public Object invoke(final Object object, final Object[] arguments) {
        // A receiver that is not a List, such as a Set, throws ClassCastException. The arguments
        // array is never read.
        return DefaultGroovyMethods.subsequences((List) object);
    }

    @Override
    public final Object doMethodInvoke(final Object object, Object[] arguments){
        // The coerced array is discarded because subsequences takes only the receiver.
        coerceArgumentsToClasses(arguments);
        return DefaultGroovyMethods.subsequences((List) object);
    }
}
