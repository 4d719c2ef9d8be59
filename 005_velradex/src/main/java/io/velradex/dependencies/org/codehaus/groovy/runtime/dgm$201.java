/*
 * Binds findAll with a Closure to Collection receivers. It casts both values and returns whatever
 * DefaultGroovyMethods.findAll produces, with no further conversion.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;

/**
 * Generated Meta class for "findAll" method
 */
public class dgm$201 extends GeneratedMetaMethod {

    public dgm$201(String name, CachedClass declaringClass, Class returnType, Class[] of) {
        super(name, declaringClass, returnType, of);
    }

    public Object invoke(Object object, Object[] arguments) {
        // The Collection cast makes Java pick the Collection, Closure overload of findAll here
        // rather than the Object one.
        return DefaultGroovyMethods.findAll((Collection) object, ((Closure)arguments[0]));
    }

    public final Object doMethodInvoke(Object object, Object[] args){
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.findAll((Collection) object, (Closure) args[0]);
    }
}
