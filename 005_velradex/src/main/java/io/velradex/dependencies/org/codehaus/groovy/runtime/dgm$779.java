/*
 * Adapts DateGroovyMethods.format for a java.util.Date receiver and a String argument into a meta
 * method, with a direct and a coercing path.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Date;

public class dgm$779 extends GeneratedMetaMethod {

    public dgm$779(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * No conversion here: a non-String first argument fails the cast.
     */
    public Object invoke(Object object, Object[] arguments) {
        return DateGroovyMethods.format((Date) object, (String) arguments[0]);
    }

    /**
     * Coerces the arguments before casting the first one to String.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        return DateGroovyMethods.format((Date) object, (String) coerceArgumentsToClasses(argumentArray)[0]);
    }

}
