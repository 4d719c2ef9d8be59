/*
 * Gives a Collection receiver a boolean truth value via DefaultGroovyMethods.asBoolean and boxes
 * it so it can be returned as Object.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.Collection;

public class dgm$30 extends GeneratedMetaMethod {
    public dgm$30(String name, CachedClass declaringClass, Class ReturnType, Class[] parameterTypes) {
        super(name, declaringClass, ReturnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // The Collection cast selects this overload over the Object one used in dgm$29. A Map
        // receiver fails the cast, since Map is not a Collection.
        return DefaultTypeTransformation.box(DefaultGroovyMethods.asBoolean((Collection) object));
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.asBoolean((Collection) object));
    }
}
