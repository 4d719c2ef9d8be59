/*
 * Dispatches removeElement on a Collection receiver with one Object argument, and boxes the
 * primitive boolean result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$522 extends GeneratedMetaMethod {
    public dgm$522(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        // The argument is not cast, so any value, null included, is handed to removeElement
        // unchanged.
        return DefaultTypeTransformation.box(DefaultGroovyMethods.removeElement((java.util.Collection) object, arguments[0]));
    }

    /**
     * removeElement receives element zero of the coerced array, not the raw one.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        return DefaultTypeTransformation.box(DefaultGroovyMethods.removeElement((java.util.Collection) object, coerceArgumentsToClasses(argumentArray)[0]));
    }
}
