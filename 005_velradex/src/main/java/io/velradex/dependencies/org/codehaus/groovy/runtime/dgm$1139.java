/*
 * Reports the length of a CharSequence through a meta method: StringGroovyMethods.size returns a
 * primitive int, which DefaultTypeTransformation.box wraps so it can be returned as an Object.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$1139 extends GeneratedMetaMethod {
    public dgm$1139(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
      super(name, declaringClass, returnType, parameters);
    }

    /**
     * Reads only the receiver; for a receiver of three characters, size gives 3 and box returns it
     * as an Integer.
     */
    public Object invoke(Object object, Object[] arguments) {
        return DefaultTypeTransformation.box(StringGroovyMethods.size((CharSequence) object));
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The coerced array is discarded because size takes no argument beyond the receiver.
        coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(StringGroovyMethods.size((CharSequence) object));
    }
}
