/*
 * Dispatches the no-argument round on a Float receiver, boxing the primitive result returned by
 * DefaultGroovyMethods.round.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$539 extends GeneratedMetaMethod {
    public dgm$539(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        // Only the receiver is read; arguments is ignored.
        return DefaultTypeTransformation.box(DefaultGroovyMethods.round((Float) object));
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The coerced array is not used, since this round takes no argument. Coercion still runs
        // before the rounding.
        coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.round((Float) object));
    }
}
