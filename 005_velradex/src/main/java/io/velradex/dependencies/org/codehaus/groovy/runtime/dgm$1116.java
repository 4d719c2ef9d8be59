/*
 * Exposes StringGroovyMethods.normalize for a CharSequence receiver. The call takes no arguments,
 * so the array is only passed through coercion.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$1116 extends GeneratedMetaMethod {
    public dgm$1116(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
      super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        return StringGroovyMethods.normalize((CharSequence) object);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The return value of coercion is ignored, since normalize reads nothing from the
        // arguments.
        coerceArgumentsToClasses(argumentArray);
        return StringGroovyMethods.normalize((CharSequence) object);
    }
}
