/*
 * Exposes the no-argument DateGroovyMethods.next for a java.sql.Date receiver as a meta method.
 * Neither method indexes the argument array, so its length is not checked here.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.sql.Date;

public class dgm$791 extends GeneratedMetaMethod {

    public dgm$791(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] arguments) {
        // The receiver must be a java.sql.Date; a plain java.util.Date fails this cast with
        // ClassCastException.
        return DateGroovyMethods.next((java.sql.Date) object);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        coerceArgumentsToClasses(argumentArray);
        return DateGroovyMethods.next((java.sql.Date) object);
    }

}
