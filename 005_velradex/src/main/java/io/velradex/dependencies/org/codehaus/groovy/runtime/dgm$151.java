/*
 * Exposes DefaultGroovyMethods.dropRight for SortedSet receivers. The receiver is cast to
 * SortedSet, which binds the call to that overload rather than the List one, and the count is
 * unboxed with intUnbox.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$151 extends GeneratedMetaMethod {
    public dgm$151(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * This path has no coercion: args[0] goes straight to intUnbox, so a missing argument gives
     * ArrayIndexOutOfBoundsException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.dropRight(
                (java.util.SortedSet) object,
                DefaultTypeTransformation.intUnbox(args[0])
        );
    }


    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Only argumentArray[0] is read after coercion, and any further elements are ignored.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.dropRight(
                (java.util.SortedSet) object,
                DefaultTypeTransformation.intUnbox(argumentArray[0])
        );
    }
    
}
