/*
 * Calls DefaultGroovyMethods.every on an untyped receiver with a Closure argument, returning the
 * boolean boxed by DefaultTypeTransformation.box.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$187 extends GeneratedMetaMethod {
    public dgm$187(String name, CachedClass declaringClass, Class answerClass, Class[] parameterTypes) {
        super(name, declaringClass, answerClass, parameterTypes);
    }

    @Override
    public Object invoke(Object object, Object[] arguments) {
        // The receiver stays typed as Object, so the compiler binds the Object overload of every
        // whatever the runtime class is; only the Closure is cast.
        return DefaultTypeTransformation.box(DefaultGroovyMethods.every(object, (Closure) arguments[0]));
    }

    @Override
    public final Object doMethodInvoke(Object object, Object[] arguments) {
        // Uses the coerced argument array.
        Object[] argsToCoerce = coerceArgumentsToClasses(arguments);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.every(object, (Closure) argsToCoerce[0]));
    }
}
