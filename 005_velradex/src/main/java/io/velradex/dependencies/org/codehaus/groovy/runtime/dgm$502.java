/*
 * Routes to DefaultGroovyMethods.println with a PrintStream receiver and one value of any type;
 * the receiver is cast, the value is not, and null is returned.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.PrintStream;

/**
 * Implementation of println
 */
public class dgm$502 extends GeneratedMetaMethod {
    public dgm$502(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * An args array with no entries throws ArrayIndexOutOfBoundsException before println runs.
     */
    public Object invoke(Object object, Object[] args) {
        DefaultGroovyMethods.println((PrintStream) object, args[0]);
        return null;
    }

    /**
     * Same call over the coerced argument array.
     */
    public final Object doMethodInvoke(Object object,Object[] argsToCoerce){
        Object[] argsToUse = coerceArgumentsToClasses(argsToCoerce);
        DefaultGroovyMethods.println((PrintStream) object, argsToUse[0]);
        return null;
    }
}
