/*
 * Binds findIndexOf with an int and a Closure. The first argument is unboxed to int, the second is
 * cast to Closure, and the primitive index result is boxed for return.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

/**
 * Generated Meta class for "findIndexOf" method
 */
public class dgm$208 extends GeneratedMetaMethod {

    public dgm$208(String name, CachedClass declaringClass, Class returnType, Class[] of) {
        super(name, declaringClass, returnType, of);
    }

    public Object invoke(Object object, Object[] arguments) {
        // Argument order is fixed: the number comes first and the Closure second. For example,
        // intUnbox turns an Integer 3 in arguments[0] into the int 3 passed to findIndexOf.
        return DefaultTypeTransformation.box(DefaultGroovyMethods.findIndexOf(object, DefaultTypeTransformation.intUnbox(arguments[0]), ((Closure)arguments[1])));
    }

    public final Object doMethodInvoke(Object object, Object[] args){
        args = coerceArgumentsToClasses(args);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.findIndexOf((Object) object, DefaultTypeTransformation.intUnbox(args[0]), (Closure) args[1]));
    }
}
