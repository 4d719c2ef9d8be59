/*
 * Adapts DefaultGroovyMethods.max for an Iterable receiver whose single argument is a Comparator.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Comparator;

public class dgm$398 extends GeneratedMetaMethod {

    public dgm$398(String name, CachedClass declaringClass, Class returnType, Class[] parameters ) {
        super(name,declaringClass,returnType,parameters);
    }

    /**
     * The Comparator cast distinguishes this overload from the Iterable, Closure one.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.max((Iterable)object, ((Comparator) args[0]));
    }

    public final Object doMethodInvoke(Object object,Object[] args){
        // Arguments are coerced to the declared classes before being passed to max.
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.max((Iterable)object, ((Comparator) args[0]));
    }

}
