/*
 * Dispatches round with a places argument on a Float receiver. The argument is unboxed to a
 * primitive int, and the primitive result of DefaultGroovyMethods.round is boxed.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$538 extends GeneratedMetaMethod {
    public dgm$538(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        // The Float cast rejects a Double receiver with ClassCastException. The Double form is a
        // separate class with the same shape.
        return DefaultTypeTransformation.box(DefaultGroovyMethods.round((Float) object, DefaultTypeTransformation.intUnbox(arguments[0])));
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        return DefaultTypeTransformation.box(DefaultGroovyMethods.round((Float) object, DefaultTypeTransformation.intUnbox(coerceArgumentsToClasses(argumentArray)[0])));
    }
}
