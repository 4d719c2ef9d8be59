/*
 * Looks up a meta class for a receiver that is itself a Class object, delegating to
 * DefaultGroovyMethods.getMetaClass with a Class cast.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$294 extends GeneratedMetaMethod {
    public dgm$294(String name, CachedClass declaringClass, Class ReturnType, Class[] parameterTypes) {
        super(name, declaringClass, ReturnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // The receiver must be a java.lang.Class instance, such as String.class; an ordinary
        // object fails the cast.
        return DefaultGroovyMethods.getMetaClass((Class) object);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getMetaClass((Class) object);
    }
}
