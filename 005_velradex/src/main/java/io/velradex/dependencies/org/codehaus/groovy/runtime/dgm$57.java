/*
 * Exposes DefaultGroovyMethods.collate for an Iterable with an int size as a meta-method. The
 * first argument is reduced to a primitive int through DefaultTypeTransformation.intUnbox.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$57 extends GeneratedMetaMethod {

    public dgm$57(final String name, final CachedClass declaringClass, final Class returnType, 
final Class[] parameters) {
        super (name, declaringClass, returnType, parameters);
    }

    /**
     * For the list [1, 2, 3, 4, 5] with argument 2, collate yields [[1, 2], [3, 4], [5]], with the
     * last group holding the remainder.
     */
    @Override
    public Object invoke(final Object object, final Object[] arguments) {
        return DefaultGroovyMethods.collate((Iterable) object, DefaultTypeTransformation.intUnbox(arguments[0]));
    }

    @Override
    public final Object doMethodInvoke(final Object object, Object[] arguments){
        arguments = coerceArgumentsToClasses(arguments);
        return DefaultGroovyMethods.collate((Iterable) object, DefaultTypeTransformation.intUnbox(arguments[0]));
    }

}
