/*
 * Dispatches the reverse overload that takes a boolean flag on an Object array receiver. The
 * argument is converted to a primitive boolean with booleanUnbox.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$528 extends GeneratedMetaMethod {
    public dgm$528(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        // The receiver is cast to Object[], so a primitive array such as int[] throws
        // ClassCastException here.
        return DefaultGroovyMethods.reverse((Object[]) object, DefaultTypeTransformation.booleanUnbox(arguments[0]));
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coerces the arguments before unboxing the flag.
        return DefaultGroovyMethods.reverse((Object[]) object, DefaultTypeTransformation.booleanUnbox(coerceArgumentsToClasses(argumentArray)[0]));
    }
}
