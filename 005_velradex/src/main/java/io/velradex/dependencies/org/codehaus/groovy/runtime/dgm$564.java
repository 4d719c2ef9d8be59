/*
 * Exposes the Iterator sort overload that orders by a java.util.Comparator as a meta-method. It
 * casts the receiver and the first argument and delegates to DefaultGroovyMethods.sort.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Comparator;
import java.util.Iterator;

public class dgm$564 extends GeneratedMetaMethod {

    public dgm$564(final String name, final CachedClass declaringClass, final Class 
returnType, final Class[] parameters) {
        super (name, declaringClass, returnType, parameters);
    }

    @Override
    public Object invoke(final Object object, final Object[] arguments) {
        return DefaultGroovyMethods.sort((Iterator) object, (Comparator) arguments[0]);
    }

    /**
     * The arguments are replaced by their coerced form before the Comparator cast, so the
     * conversions done by coerceArgumentsToClasses apply on this path and not in invoke.
     */
    @Override
    public final Object doMethodInvoke(final Object object, Object[] arguments){
        arguments = coerceArgumentsToClasses(arguments);
        return DefaultGroovyMethods.sort((Iterator) object, (Comparator) arguments[0]);
    }

}
