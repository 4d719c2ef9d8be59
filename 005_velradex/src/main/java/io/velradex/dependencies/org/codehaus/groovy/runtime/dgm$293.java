/*
 * Reads the meta class of a GroovyObject receiver through DefaultGroovyMethods.getMetaClass. It
 * casts first so that the GroovyObject overload is chosen over the Class and Object ones.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.GroovyObject;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$293 extends GeneratedMetaMethod {
    public dgm$293(String name, CachedClass declaringClass, Class ReturnType, Class[] parameterTypes) {
        super(name, declaringClass, ReturnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // Nothing from args reaches the call; only the cast receiver does.
        return DefaultGroovyMethods.getMetaClass((GroovyObject) object);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getMetaClass((GroovyObject) object);
    }
}
