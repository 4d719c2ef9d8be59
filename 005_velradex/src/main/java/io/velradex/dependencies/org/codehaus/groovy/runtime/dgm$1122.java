/*
 * Routes the plus operation for a Number receiver and a String argument to
 * StringGroovyMethods.plus, so this overload applies when the left operand is numeric.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$1122 extends GeneratedMetaMethod {
    public dgm$1122(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
      super(name, declaringClass, returnType, parameters);
    }

    /**
     * Both casts are unchecked here: a receiver that is not a Number, or an argument that is not a
     * String, throws ClassCastException.
     */
    public Object invoke(Object object, Object[] arguments) {
        return StringGroovyMethods.plus((Number) object, (String) arguments[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coerces the raw arguments first, so the String cast sees the coerced value.
        final Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return StringGroovyMethods.plus((Number) object, (String) arguments[0]);
    }
}
