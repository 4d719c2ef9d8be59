/*
 * Dispatches retainAll on a Collection receiver with an Object array argument, and boxes the
 * primitive boolean result into an Object.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$525 extends GeneratedMetaMethod {
    public dgm$525(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        // arguments[0] must itself be an Object[]. A primitive array such as int[] fails the cast
        // with ClassCastException.
        return DefaultTypeTransformation.box(DefaultGroovyMethods.retainAll((java.util.Collection) object, (Object[]) arguments[0]));
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Takes the same steps as invoke, but on element zero of the coerced array.
        return DefaultTypeTransformation.box(DefaultGroovyMethods.retainAll((java.util.Collection) object, (Object[]) coerceArgumentsToClasses(argumentArray)[0]));
    }
}
