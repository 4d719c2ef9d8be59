/*
 * Evaluates DefaultGroovyMethods.asBoolean on a double array receiver and returns the boolean
 * boxed by DefaultTypeTransformation.box.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$19 extends GeneratedMetaMethod {
    public dgm$19(String name, CachedClass declaringClass, Class answerClass, Class[] parameterTypes) {
        super(name, declaringClass, answerClass, parameterTypes);
    }

    @Override
    public Object invoke(Object object, Object[] arguments) {
        // Only a double[] passes this cast; a Double[] or float[] receiver throws
        // ClassCastException. The argument array is never read.
        return DefaultTypeTransformation.box(DefaultGroovyMethods.asBoolean((double[]) object));
    }

    @Override
    public final Object doMethodInvoke(Object object, Object[] arguments) {
        // Coercion runs, but its result is not used since asBoolean takes only the receiver.
        coerceArgumentsToClasses(arguments);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.asBoolean((double[]) object));
    }
}
