/*
 * Dispatches or on a Boolean receiver with one Boolean argument to the static helper, and
 * doMethodInvoke coerces the argument to the declared parameter class first.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$452 extends GeneratedMetaMethod {

    public dgm$452(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.or((Boolean) object, (Boolean) args[0]);
    }

    /**
     * Coercion comes before the cast, so the Boolean cast sees the value already converted to the
     * parameter class.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.or((Boolean) object, (Boolean) argumentArray[0]);
    }
}
