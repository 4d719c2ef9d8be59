/*
 * Evaluates DefaultGroovyMethods.asBoolean on a char array receiver and boxes the boolean through
 * DefaultTypeTransformation.box for return as an Object.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$18 extends GeneratedMetaMethod {
    public dgm$18(String name, CachedClass declaringClass, Class answerClass, Class[] parameterTypes) {
        super(name, declaringClass, answerClass, parameterTypes);
    }

    @Override
    public Object invoke(Object object, Object[] arguments) {
        // The argument array is not read, so its length does not matter on this path.
        return DefaultTypeTransformation.box(DefaultGroovyMethods.asBoolean((char[]) object));
    }

    @Override
    public final Object doMethodInvoke(Object object, Object[] arguments) {
        // Coercion still runs, but its result is not used since asBoolean takes only the receiver.
        coerceArgumentsToClasses(arguments);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.asBoolean((char[]) object));
    }
}
