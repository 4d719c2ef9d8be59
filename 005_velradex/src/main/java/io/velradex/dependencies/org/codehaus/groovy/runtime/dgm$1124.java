/*
 * Routes the plus operation for a StringBuffer receiver and a String argument to
 * StringGroovyMethods.plus and returns whatever that method produces.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$1124 extends GeneratedMetaMethod {
    public dgm$1124(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
      super(name, declaringClass, returnType, parameters);
    }

    /**
     * Needs a StringBuffer receiver exactly; a StringBuilder or String receiver throws
     * ClassCastException at the cast.
     */
    public Object invoke(Object object, Object[] arguments) {
        return StringGroovyMethods.plus((StringBuffer) object, (String) arguments[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coerces the raw arguments before the String cast of the first element.
        final Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return StringGroovyMethods.plus((StringBuffer) object, (String) arguments[0]);
    }
}
