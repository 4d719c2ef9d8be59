/*
 * Adapts the int-index overload of StringGroovyMethods.getAt for a GString receiver, unboxing the
 * index argument so it can be passed as a primitive int.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.GString;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$1085 extends GeneratedMetaMethod {
    public dgm$1085(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        // intUnbox turns the boxed args[0] into an int; for example, Integer 0 becomes 0 before
        // getAt runs on the GString.
        return StringGroovyMethods.getAt((GString) object, DefaultTypeTransformation.intUnbox(args[0]));
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        // Coercion first, then unboxing of the coerced index, then the call; the result is
        // returned as an Object.
        return StringGroovyMethods.getAt((GString) object, DefaultTypeTransformation.intUnbox(argumentArray[0]));
    }
}
