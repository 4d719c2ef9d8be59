/*
 * Compares two Sets through DefaultGroovyMethods.equals, returning the boolean boxed by
 * DefaultTypeTransformation.box.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.Set;

public class dgm$184 extends GeneratedMetaMethod {
    /**
     * Stores nothing itself; the four constructor values go to the superclass.
     */
    public dgm$184(String name, CachedClass declaringClass, Class answerClass, Class[] parameterTypes) {
        super(name, declaringClass, answerClass, parameterTypes);
    }

    @Override
    public Object invoke(Object object, Object[] arguments) {
        // Binds the Set overload of equals; a List argument fails the Set cast even when it holds
        // the same elements.
        return DefaultTypeTransformation.box(DefaultGroovyMethods.equals((Set) object, (Set) arguments[0]));
    }

    @Override
    public final Object doMethodInvoke(Object object, Object[] arguments) {
        Object[] argsToCoerce = coerceArgumentsToClasses(arguments);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.equals((Set) object, (Set) argsToCoerce[0]));
    }
}
