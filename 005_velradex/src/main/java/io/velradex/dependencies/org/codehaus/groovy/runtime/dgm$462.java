/*
 * Dispatches plus with a Character receiver and a Number argument to the static helper, while the
 * mirror case of Number plus Character is handled by dgm$463.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$462 extends GeneratedMetaMethod {

    public dgm$462(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * An Integer, Long or BigDecimal argument satisfies the Number cast, but a Character argument
     * does not.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.plus((Character) object, (Number) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.plus((Character) object, (Number) argumentArray[0]);
    }
}
