/*
 * Binds findLastIndexOf with a Closure to any Object receiver. The primitive index it returns is
 * boxed by DefaultTypeTransformation.box because both entry points must return Object.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

/**
 * Generated Meta class for "findLastIndexOf" method
 */
public class dgm$211 extends GeneratedMetaMethod {

    public dgm$211(String name, CachedClass declaringClass, Class returnType, Class[] of) {
        super(name, declaringClass, returnType, of);
    }

    public Object invoke(Object object, Object[] arguments) {
        // The receiver is passed uncast, so the only type check is the Closure cast of
        // arguments[0]; a first argument that is not a Closure throws ClassCastException.
        return DefaultTypeTransformation.box(DefaultGroovyMethods.findLastIndexOf(object, ((Closure)arguments[0])));
    }

    public final Object doMethodInvoke(Object object, Object[] args){
        args = coerceArgumentsToClasses(args);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.findLastIndexOf((Object) object, (Closure) args[0]));
    }
}
