/*
 * Binds findAll with a Closure to Set receivers. The receiver is cast to Set and the first
 * argument to Closure before delegating to DefaultGroovyMethods.findAll.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Set;

/**
 * Generated Meta class for "findAll" method
 */
public class dgm$206 extends GeneratedMetaMethod {

    public dgm$206(String name, CachedClass declaringClass, Class returnType, Class[] of) {
        super(name, declaringClass, returnType, of);
    }

    public Object invoke(Object object, Object[] arguments) {
        // An ArrayList receiver is not a Set, so this cast throws ClassCastException for it.
        return DefaultGroovyMethods.findAll((Set) object, ((Closure)arguments[0]));
    }

    public final Object doMethodInvoke(Object object, Object[] args){
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.findAll((Set) object, (Closure) args[0]);
    }
}
