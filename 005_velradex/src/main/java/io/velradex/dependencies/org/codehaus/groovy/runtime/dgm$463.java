/*
 * Dispatches plus with a Number receiver and a Character argument to the static helper, which is
 * the reverse operand order of dgm$462.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$463 extends GeneratedMetaMethod {

    public dgm$463(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * A Character receiver fails this cast because Character does not extend Number.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.plus((Number) object, (Character) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.plus((Number) object, (Character) argumentArray[0]);
    }
}
