/*
 * Combines a Collection receiver with a single value of any type through the static plus helper.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;

public class dgm$467 extends GeneratedMetaMethod {

    public dgm$467(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Since args[0] is typed Object, Java binds this call to the helper overload taking Object,
     * even when the value is itself a Collection.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.plus((Collection) object, args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.plus((Collection) object, argumentArray[0]);
    }
}
