/*
 * Adapts the int-index overload of StringGroovyMethods.getAt for a String receiver, unboxing the
 * index so the primitive overload is called.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$1090 extends GeneratedMetaMethod {
    public dgm$1090(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        // The receiver must be a String, and args[0] is converted by intUnbox; for example,
        // Integer 3 reaches getAt as the int 3.
        return StringGroovyMethods.getAt((String) object, DefaultTypeTransformation.intUnbox(args[0]));
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        // Coercion precedes unboxing, so intUnbox sees the coerced argument.
        return StringGroovyMethods.getAt((String) object, DefaultTypeTransformation.intUnbox(argumentArray[0]));
    }
}
