/*
 * Exposes the Object-receiver overload of DefaultGroovyMethods.inject with one Closure argument.
 * invoke handles uncoerced calls, and doMethodInvoke handles calls whose arguments must first be
 * coerced.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$335 extends GeneratedMetaMethod {
    // types: java.lang.Object, groovy.lang.Closure 
    public dgm$335(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // The receiver is passed with static type Object, so Java picks the Object overload of
        // inject here even when the runtime value is a Collection or an array.
        return DefaultGroovyMethods.inject((Object) object, (Closure) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argsToCoerce) {
        argsToCoerce = coerceArgumentsToClasses(argsToCoerce);
        return DefaultGroovyMethods.inject((Object) object, (Closure) argsToCoerce[0]);
    }
}
