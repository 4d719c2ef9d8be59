/*
 * Exposes DefaultGroovyMethods.isCase for a Class receiver and any Object argument. The result is
 * boxed so that both entry points return an Object.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$355 extends GeneratedMetaMethod {
    // types: Class, Object 
    public dgm$355(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // Only the receiver is cast, to Class, so a receiver that is not a Class throws
        // ClassCastException while the argument passes uncast.
        return DefaultTypeTransformation.box(DefaultGroovyMethods.isCase((Class) object, args[0]));
    }

    public final Object doMethodInvoke(Object object, Object[] argsToCoerce) {
        argsToCoerce = coerceArgumentsToClasses(argsToCoerce);
        // The argument read here comes from the coerced array reassigned on the line above.
        return DefaultTypeTransformation.box(DefaultGroovyMethods.isCase((Class) object, (Object) argsToCoerce[0]));
    }
}
