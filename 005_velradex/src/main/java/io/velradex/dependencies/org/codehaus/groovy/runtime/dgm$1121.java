/*
 * Routes the plus operation for a CharSequence receiver and an argument of any type to
 * StringGroovyMethods.plus, through either invoke or doMethodInvoke.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$1121 extends GeneratedMetaMethod {
    public dgm$1121(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
      super(name, declaringClass, returnType, parameters);
    }

    /**
     * Passes the argument as a plain Object, so the only cast that can fail is the receiver cast
     * to CharSequence.
     */
    public Object invoke(Object object, Object[] arguments) {
        return StringGroovyMethods.plus((CharSequence) object, arguments[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coercion runs before delegation, and only the first element of its result is read.
        final Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return StringGroovyMethods.plus((CharSequence) object, arguments[0]);
    }
}
