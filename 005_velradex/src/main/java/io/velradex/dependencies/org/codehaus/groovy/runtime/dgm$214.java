/*
 * Binds findResult with a Closure to Collection receivers. The receiver is cast to Collection so
 * that Java picks that overload of DefaultGroovyMethods.findResult.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;

/**
 * Generated Meta class for "findResult" method
 */
public class dgm$214 extends GeneratedMetaMethod {

    public dgm$214(String name, CachedClass declaringClass, Class returnType, Class[] of) {
        super(name, declaringClass, returnType, of);
    }

    public Object invoke(Object object, Object[] arguments) {
        // A Map receiver is not a Collection, so this cast throws ClassCastException, and the
        // Object overload is not tried as a fallback.
        return DefaultGroovyMethods.findResult((Collection) object, ((Closure)arguments[0]));
    }

    public final Object doMethodInvoke(Object object, Object[] args){
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.findResult((Collection) object, (Closure) args[0]);
    }
}
