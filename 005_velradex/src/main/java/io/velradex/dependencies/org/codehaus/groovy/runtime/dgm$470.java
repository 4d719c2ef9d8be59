/*
 * Combines a List receiver with a single value of any type through the static plus helper.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.List;

public class dgm$470 extends GeneratedMetaMethod {

    public dgm$470(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * The raw List cast and the Object-typed argument bind this call to the helper overload taking
     * a List and an Object, even when the argument is itself a list.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.plus((List) object, args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.plus((List) object, argumentArray[0]);
    }
}
