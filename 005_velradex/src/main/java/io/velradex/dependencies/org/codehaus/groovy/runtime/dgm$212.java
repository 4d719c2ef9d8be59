/*
 * Binds findLastIndexOf with an int and a Closure to any Object receiver. arguments[0] is unboxed
 * with intUnbox, arguments[1] is cast to Closure, and the primitive result is boxed for return.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

/**
 * Generated Meta class for "findLastIndexOf" method
 */
public class dgm$212 extends GeneratedMetaMethod {

    public dgm$212(String name, CachedClass declaringClass, Class returnType, Class[] of) {
        super(name, declaringClass, returnType, of);
    }

    public Object invoke(Object object, Object[] arguments) {
        // Both arguments are required: an array with only one element throws
        // ArrayIndexOutOfBoundsException when index 1 is read. For example, an Integer 2 in
        // arguments[0] becomes the int 2 passed on.
        return DefaultTypeTransformation.box(DefaultGroovyMethods.findLastIndexOf(object, DefaultTypeTransformation.intUnbox(arguments[0]), ((Closure)arguments[1])));
    }

    public final Object doMethodInvoke(Object object, Object[] args){
        args = coerceArgumentsToClasses(args);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.findLastIndexOf((Object) object, DefaultTypeTransformation.intUnbox(args[0]), (Closure) args[1]));
    }
}
