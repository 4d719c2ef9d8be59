/*
 * Exposes DefaultGroovyMethods.is for any receiver and one Object argument. The result is boxed so
 * that both invoke and doMethodInvoke can return it as an Object.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$354 extends GeneratedMetaMethod {
    // types: Object, Object 
    public dgm$354(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // No argument cast is needed because the parameter is Object, and box wraps the primitive
        // result before it is returned.
        return DefaultTypeTransformation.box(DefaultGroovyMethods.is((Object) object, args[0]));
    }

    public final Object doMethodInvoke(Object object, Object[] argsToCoerce) {
        argsToCoerce = coerceArgumentsToClasses(argsToCoerce);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.is((Object) object, (Object) argsToCoerce[0]));
    }
}
