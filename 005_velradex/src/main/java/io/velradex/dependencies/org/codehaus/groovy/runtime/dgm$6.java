/*
 * Adds everything an Iterator yields into a Collection as a meta method: the receiver is cast to
 * Collection, the first argument to Iterator, and the boolean from DefaultGroovyMethods.addAll is
 * boxed.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.Collection;
import java.util.Iterator;

public class dgm$6 extends GeneratedMetaMethod {

    public dgm$6(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * The receiver collection is changed in place, and the iterator is consumed by the call.
     */
    public Object invoke(Object object, Object[] arguments) {
        return DefaultTypeTransformation.box(DefaultGroovyMethods.addAll((Collection) object, (Iterator) arguments[0]));
    }

    /**
     * The iterator is taken from the coerced arguments.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.addAll((Collection) object, (Iterator) arguments[0]));
    }

}
