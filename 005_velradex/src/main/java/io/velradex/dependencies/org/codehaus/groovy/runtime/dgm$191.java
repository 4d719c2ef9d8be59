/*
 * Returns DefaultGroovyMethods.find for a Collection receiver with no closure, passing its result
 * back unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;

public class dgm$191 extends GeneratedMetaMethod {
    public dgm$191(String name, CachedClass declaringClass, Class answerClass, Class[] parameterTypes) {
        super(name, declaringClass, answerClass, parameterTypes);
    }

    @Override
    public Object invoke(Object object, Object[] arguments) {
        // A receiver that is not a Collection throws ClassCastException; a null receiver passes
        // the cast unchanged.
        return DefaultGroovyMethods.find((Collection) object);
    }

    @Override
    public final Object doMethodInvoke(Object object, Object[] arguments) {
        // The coerced array is discarded; find takes only the receiver.
        coerceArgumentsToClasses(arguments);
        return DefaultGroovyMethods.find((Collection) object);
    }
}
