/*
 * Dispatches removeAt on a List receiver, turning the single argument into a primitive int index
 * with intUnbox. The removed element is returned as is, so there is no boxing step.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$521 extends GeneratedMetaMethod {
    public dgm$521(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.removeAt((java.util.List) object, DefaultTypeTransformation.intUnbox(arguments[0]));
    }

    /**
     * Coercion runs before intUnbox, so the index is read from the coerced array rather than the
     * raw one.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        return DefaultGroovyMethods.removeAt((java.util.List) object, DefaultTypeTransformation.intUnbox(coerceArgumentsToClasses(argumentArray)[0]));
    }
}
