/*
 * Exposes DefaultGroovyMethods.invokeMethod for any receiver, a String argument and an Object
 * argument. They are passed in that order from either the raw or the coerced argument array.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$353 extends GeneratedMetaMethod {
    // types: Object, String, Object 
    public dgm$353(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // Only args[0] is cast, to String, while args[1] goes through uncast as an Object, so any
        // value, including null, passes here.
        return DefaultGroovyMethods.invokeMethod((Object) object, (String) args[0], args[1]);
    }

    public final Object doMethodInvoke(Object object, Object[] argsToCoerce) {
        argsToCoerce = coerceArgumentsToClasses(argsToCoerce);
        return DefaultGroovyMethods.invokeMethod((Object) object, (String) argsToCoerce[0], argsToCoerce[1]);
    }
}
