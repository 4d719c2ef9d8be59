/*
 * Exposes DefaultGroovyMethods.inspect for any Object receiver with no arguments. Both invoke and
 * doMethodInvoke forward to that one static call.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$342 extends GeneratedMetaMethod {
    // types: Object 
    public dgm$342(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // The Object cast accepts every receiver, including null, because casting null never
        // throws, and args is not read.
        return DefaultGroovyMethods.inspect((Object) object);
    }

    public final Object doMethodInvoke(Object object, Object[] argsToCoerce) {
        coerceArgumentsToClasses(argsToCoerce);
        return DefaultGroovyMethods.inspect((Object) object);
    }
}
