/*
 * Forwards any receiver and one value to the two-argument DefaultGroovyMethods.println, casting
 * neither and returning null.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/**
 * Implementation of println
 */
public class dgm$505 extends GeneratedMetaMethod {
    public dgm$505(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * Both values are typed Object, so Java binds this call to an overload accepting two Objects,
     * never the PrintWriter-argument one, even when args[0] holds a PrintWriter.
     */
    public Object invoke(Object object, Object[] args) {
        DefaultGroovyMethods.println(object, args[0]);
        return null;
    }

    public final Object doMethodInvoke(Object object,Object[] argsToCoerce){
        Object[] argsToUse = coerceArgumentsToClasses(argsToCoerce);
        DefaultGroovyMethods.println(object, argsToUse[0]);
        return null;
    }
}
