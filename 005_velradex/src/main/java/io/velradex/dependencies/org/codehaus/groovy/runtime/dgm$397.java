/*
 * Adapts DefaultGroovyMethods.max for an Iterable receiver whose single argument is a Closure.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$397 extends GeneratedMetaMethod {

    public dgm$397(String name, CachedClass declaringClass, Class returnType, Class[] parameters ) {
        super(name,declaringClass,returnType,parameters);
    }

    /**
     * The receiver and argument casts together choose the Iterable, Closure overload at compile
     * time.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.max((Iterable)object, ((Closure) args[0]));
    }

    public final Object doMethodInvoke(Object object,Object[] args){
        // Coercion must come first so that an argument convertible to Closure is converted before
        // the cast.
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.max((Iterable)object, ((Closure) args[0]));
    }

}
