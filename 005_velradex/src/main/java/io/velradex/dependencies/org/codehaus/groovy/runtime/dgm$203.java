/*
 * Binds findAll with a Closure to List receivers and passes the cast receiver and first argument
 * to DefaultGroovyMethods.findAll.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.List;

/**
 * Generated Meta class for "findAll" method
 */
public class dgm$203 extends GeneratedMetaMethod {

    public dgm$203(String name, CachedClass declaringClass, Class returnType, Class[] of) {
        super(name, declaringClass, returnType, of);
    }

    public Object invoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.findAll((List) object, ((Closure)arguments[0]));
    }

    /**
     * Both entry points use the same casts. The only difference is that this one coerces the
     * arguments before casting them.
     */
    public final Object doMethodInvoke(Object object, Object[] args){
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.findAll((List) object, (Closure) args[0]);
    }
}
