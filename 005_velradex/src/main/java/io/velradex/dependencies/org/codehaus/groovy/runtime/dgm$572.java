/*
 * Exposes the Map sort overload that orders by a java.util.Comparator as a meta-method. It casts
 * the receiver and the first argument and delegates to DefaultGroovyMethods.sort.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Comparator;
import java.util.Map;

public class dgm$572 extends GeneratedMetaMethod {

    public dgm$572(final String name, final CachedClass declaringClass, final Class returnType, 
final Class[] parameters) {
        super (name, declaringClass, returnType, parameters);
    }

    @Override
    public Object invoke(final Object object, final Object[] arguments) {
        return DefaultGroovyMethods.sort((Map) object, (Comparator) arguments[0]);
    }

    /**
     * The arguments are coerced toward the declared parameter classes before the Comparator cast,
     * whereas invoke casts the raw value.
     */
    @Override
    public final Object doMethodInvoke(final Object object, Object[] arguments){
        arguments = coerceArgumentsToClasses(arguments);
        return DefaultGroovyMethods.sort((Map) object, (Comparator) arguments[0] );
    }

}
