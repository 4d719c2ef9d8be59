/*
 * Calls the two-argument DefaultGroovyMethods.grep with a Set receiver and the first argument
 * forwarded without a cast.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Set;

public class dgm$308 extends GeneratedMetaMethod {
    public dgm$308(String name, CachedClass declaringClass, Class ReturnType, Class[] parameterTypes) {
        super(name, declaringClass, ReturnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.grep((Set) object, args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {argumentArray = coerceArgumentsToClasses(argumentArray);
        // Runs on coerced arguments. The Set cast makes the Set overload bind even though a
        // Collection overload also fits.
        return DefaultGroovyMethods.grep((Set) object, argumentArray[0]);
    }
}
