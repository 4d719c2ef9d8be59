/*
 * Routes the plus operation for a String receiver and a CharSequence argument to
 * StringGroovyMethods.plus, using the same cast-then-delegate pattern in both entry points.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$1123 extends GeneratedMetaMethod {
    public dgm$1123(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
      super(name, declaringClass, returnType, parameters);
    }

    /**
     * Needs a String receiver exactly; any other CharSequence receiver throws ClassCastException
     * at the cast.
     */
    public Object invoke(Object object, Object[] arguments) {
        return StringGroovyMethods.plus((String) object, (CharSequence) arguments[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coerces the raw arguments before the CharSequence cast of the first element.
        final Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return StringGroovyMethods.plus((String) object, (CharSequence) arguments[0]);
    }
}
