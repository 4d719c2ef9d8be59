/*
 * Exposes the Object-array sort overload that takes a boolean flag and a Closure as a meta-method.
 * Argument 0 is unboxed to a primitive boolean and argument 1 is cast to Closure, in that fixed
 * order.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$560 extends GeneratedMetaMethod {

    public dgm$560 (String name, CachedClass declaringClass, final Class theClass, Class[] parameterTypes) {
        super (name, declaringClass, theClass, parameterTypes);
    }

    /**
     * At least two arguments are needed, and fewer raise ArrayIndexOutOfBoundsException. If the
     * two are swapped, the cast of the boolean value to Closure fails with ClassCastException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.sort((Object [])object, DefaultTypeTransformation.booleanUnbox(args[0]), (Closure) args[1]);
    }

    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.sort((Object [] )object,DefaultTypeTransformation.booleanUnbox(argumentArray[0]),(Closure)argumentArray[1]);
    }

}
