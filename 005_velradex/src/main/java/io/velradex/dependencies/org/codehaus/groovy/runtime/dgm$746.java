/*
 * Adapts DefaultGroovyMethods.upto for a numeric receiver taken as a double, a Number limit and a
 * Closure into a meta method. The receiver itself is converted, not just the arguments, and
 * callers always get null back.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$746 extends GeneratedMetaMethod {
    public dgm$746(String name, CachedClass klass, Class returnType, Class[] parameterTypes) {
        super(name, klass, returnType, parameterTypes);
    }

    /**
     * doubleUnbox converts the receiver to a primitive double, so an Integer receiver of 2 reaches
     * upto as 2.0.
     */
    public Object invoke(Object object, Object[] args) {
        DefaultGroovyMethods.upto(DefaultTypeTransformation.doubleUnbox(object), (Number) args[0], (Closure) args[1]);
        // Null is returned because the call's result is not used.
        return null;
    }

    public final Object doMethodInvoke(Object object, Object[] argsArray) {
        // Only the arguments are coerced; the receiver is still converted by doubleUnbox below.
        Object[] args = coerceArgumentsToClasses(argsArray);
        DefaultGroovyMethods.upto(
                DefaultTypeTransformation.doubleUnbox(object), (Number) args[0], (Closure) args[1]);
        return null;
    }
}
