/*
 * Exposes DefaultGroovyMethods.intdiv for two Numbers. doMethodInvoke coerces only the single
 * argument, and isValidMethod is overridden to test that argument's type directly.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$346 extends GeneratedMetaMethod {
    // types: Number, Number 
    public dgm$346(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.intdiv((Number) object, (Number) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argsToCoerce) {
        // Only argsToCoerce[0] is coerced, through the first parameter's CachedClass rather than
        // the whole array, and the result is then cast to Number.
        return DefaultGroovyMethods.intdiv((Number) object, (Number) getParameterTypes()[0].coerceArgument(argsToCoerce[0]));
    }

    public boolean isValidMethod(Class[] argumentTypes) {
        // A null type array returns true without any check; otherwise only the first element is
        // tested, and an empty array throws ArrayIndexOutOfBoundsException.
        return argumentTypes == null || getParameterTypes()[0].isAssignableFrom(argumentTypes[0]);
    }
}
