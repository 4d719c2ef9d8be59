/*
 * Forwards a Boolean receiver and one Boolean argument to DefaultGroovyMethods.and and returns its
 * result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$9 extends GeneratedMetaMethod {
    public dgm$9(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Arguments are cast without coercion, so a non-Boolean value throws ClassCastException before
     * and is called.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.and((Boolean) object,
   (Boolean) args[0]
        );
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coercion runs first, so a value that can be converted reaches the Boolean cast already
        // converted.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.and((Boolean) object,
   (Boolean) argumentArray[0]
        );
    }
}
