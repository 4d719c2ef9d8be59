/*
 * Dispatches retainAll on a Collection receiver with a Closure argument, the Closure counterpart
 * of the Object array form, and boxes the primitive boolean result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$526 extends GeneratedMetaMethod {
    public dgm$526(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        // Because box wraps the primitive result, a caller of invoke gets a Boolean object rather
        // than a boolean.
        return DefaultTypeTransformation.box(DefaultGroovyMethods.retainAll((java.util.Collection) object, (Closure) arguments[0]));
    }

    /**
     * Coerces the arguments first, then casts element zero to Closure.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        return DefaultTypeTransformation.box(DefaultGroovyMethods.retainAll((java.util.Collection) object, (Closure) coerceArgumentsToClasses(argumentArray)[0]));
    }
}
