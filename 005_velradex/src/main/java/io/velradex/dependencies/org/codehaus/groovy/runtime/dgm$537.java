/*
 * Dispatches round with a places argument on a Double receiver. The argument becomes a primitive
 * int through intUnbox, and the primitive result is boxed.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$537 extends GeneratedMetaMethod {
    public dgm$537(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        // Because of the Double cast, a Float or Integer receiver throws ClassCastException here
        // instead of being widened.
        return DefaultTypeTransformation.box(DefaultGroovyMethods.round((Double) object, DefaultTypeTransformation.intUnbox(arguments[0])));
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coerces the arguments before unboxing the int.
        return DefaultTypeTransformation.box(DefaultGroovyMethods.round((Double) object, DefaultTypeTransformation.intUnbox(coerceArgumentsToClasses(argumentArray)[0])));
    }
}
