/*
 * Forwards a SortedSet receiver and a Closure argument to DefaultGroovyMethods.eachWithIndex,
 * exposing it through the invoke and doMethodInvoke entry points.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.SortedSet;

public class dgm$178 extends GeneratedMetaMethod {
    public dgm$178(String name, CachedClass declaringClass, Class answerClass, Class[] parameterTypes) {
        super(name, declaringClass, answerClass, parameterTypes);
    }

    @Override
    public Object invoke(Object object, Object[] arguments) {
        // A Set that is not a SortedSet fails this cast with ClassCastException.
        return DefaultGroovyMethods.eachWithIndex((SortedSet) object, (Closure) arguments[0]);
    }

    @Override
    public final Object doMethodInvoke(Object object, Object[] arguments) {
        // The coerced array supplies the Closure; an empty array throws
        // ArrayIndexOutOfBoundsException.
        Object[] argsToCoerce = coerceArgumentsToClasses(arguments);
        return DefaultGroovyMethods.eachWithIndex((SortedSet) object, (Closure) argsToCoerce[0]);
    }
}
