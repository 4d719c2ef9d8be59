/*
 * Calls DefaultGroovyMethods.drop on a List receiver with an int count from slot 0, and returns
 * drop's result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$144 extends GeneratedMetaMethod {

    public dgm$144(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * The receiver cast to java.util.List selects the List overload of drop; the raw count is
     * unboxed with intUnbox.
     */
    public Object invoke(final Object object, final Object[] arguments) {
        return DefaultGroovyMethods.drop((java.util.List) object, DefaultTypeTransformation.intUnbox(arguments[0]));
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coercion precedes intUnbox, so the count is read from the converted array.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.drop((java.util.List) object, DefaultTypeTransformation.intUnbox(argumentArray[0]));
    }
}
