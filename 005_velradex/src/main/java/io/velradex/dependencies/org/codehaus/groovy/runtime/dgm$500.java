/*
 * Binds the zero-argument DefaultGroovyMethods.println overload for any receiver; nothing is cast,
 * and both entry points always answer null.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/**
 * Implementation of println
 */
public class dgm$500 extends GeneratedMetaMethod {
    public dgm$500(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        DefaultGroovyMethods.println(object);
        return null;
    }

    /**
     * The coerced argument array is computed and discarded, so this path passes only the receiver,
     * just as invoke does.
     */
    public final Object doMethodInvoke(Object object,Object[] argsToCoerce){
        coerceArgumentsToClasses(argsToCoerce);
        DefaultGroovyMethods.println(object);
        return null;
    }
}
