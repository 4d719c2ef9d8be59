/*
 * Counts a value in an int array through a meta method: the receiver is cast to int[] and the
 * single argument goes uncast to DefaultGroovyMethods.count.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$113 extends GeneratedMetaMethod {
    public dgm$113(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
      super(name, declaringClass, returnType, parameters);
    }

    /**
     * The argument stays a plain Object, so only the receiver cast can fail with
     * ClassCastException.
     */
    public Object invoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.count((int[]) object, arguments[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Only the first coerced element is read, and it is passed without a cast.
        final Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.count((int[]) object, arguments[0]);
    }
}
