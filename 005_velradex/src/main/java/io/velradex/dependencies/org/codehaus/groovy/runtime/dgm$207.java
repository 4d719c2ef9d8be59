/*
 * Binds findIndexOf with a Closure to any Object receiver. DefaultTypeTransformation.box wraps the
 * primitive index it computes, so the method can return Object.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

/**
 * Generated Meta class for "findIndexOf" method
 */
public class dgm$207 extends GeneratedMetaMethod {

    public dgm$207(String name, CachedClass declaringClass, Class returnType, Class[] of) {
        super(name, declaringClass, returnType, of);
    }

    public Object invoke(Object object, Object[] arguments) {
        // Only arguments[0] is read and cast to Closure. The receiver passes through uncast, so
        // any type reaches findIndexOf.
        return DefaultTypeTransformation.box(DefaultGroovyMethods.findIndexOf(object, ((Closure)arguments[0])));
    }

    public final Object doMethodInvoke(Object object, Object[] args){
        args = coerceArgumentsToClasses(args);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.findIndexOf((Object) object, (Closure) args[0]));
    }
}
