/*
 * Dispatches the no-argument round on a Double receiver and boxes the primitive result. It is the
 * Double counterpart of the Float form.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$540 extends GeneratedMetaMethod {
    public dgm$540(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        // A Float receiver fails the Double cast with ClassCastException.
        return DefaultTypeTransformation.box(DefaultGroovyMethods.round((Double) object));
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The coerced array goes unused, because this round takes no argument. Coercion still runs
        // first.
        coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.round((Double) object));
    }
}
