/*
 * Dispatches removeAll on a Collection receiver with a Closure argument to DefaultGroovyMethods.
 * Both entry points box the primitive boolean result, so callers get an Object back.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$520 extends GeneratedMetaMethod {
    public dgm$520(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * The receiver must be a Collection and arguments[0] a Closure, or a cast throws
     * ClassCastException. An empty arguments array throws ArrayIndexOutOfBoundsException.
     */
    public Object invoke(Object object, Object[] arguments) {
        return DefaultTypeTransformation.box(DefaultGroovyMethods.removeAll((java.util.Collection) object, (Closure) arguments[0]));
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        return DefaultTypeTransformation.box(DefaultGroovyMethods.removeAll((java.util.Collection) object, (Closure) coerceArgumentsToClasses(argumentArray)[0]));
    }
}
