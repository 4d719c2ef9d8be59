/*
 * Routes a Collection receiver and a Closure argument to DefaultGroovyMethods.eachWithIndex,
 * returning its result as the method value.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;

public class dgm$173 extends GeneratedMetaMethod {
    public dgm$173(String name, CachedClass declaringClass, Class answerClass, Class[] parameterTypes) {
        super(name, declaringClass, answerClass, parameterTypes);
    }

    @Override
    public Object invoke(Object object, Object[] arguments) {
        // arguments[0] is used as given, so it must already be a Closure; an empty array throws
        // ArrayIndexOutOfBoundsException.
        return DefaultGroovyMethods.eachWithIndex((Collection) object, (Closure) arguments[0]);
    }

    @Override
    public final Object doMethodInvoke(Object object, Object[] arguments) {
        // The Closure here comes from the coerced copy.
        Object[] argsToCoerce = coerceArgumentsToClasses(arguments);
        return DefaultGroovyMethods.eachWithIndex((Collection) object, (Closure) argsToCoerce[0]);
    }
}
