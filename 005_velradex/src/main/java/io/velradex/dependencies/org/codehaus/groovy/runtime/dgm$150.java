/*
 * Exposes DefaultGroovyMethods.dropRight for List receivers. The count arrives as an Object and
 * DefaultTypeTransformation.intUnbox turns it into an int before delegation, and the delegate's
 * result is returned unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$150 extends GeneratedMetaMethod {
    public dgm$150(final String name, final CachedClass declaringClass, final Class returnType, final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * This path skips argument coercion, so args[0] must already suit intUnbox, for example a
     * boxed Integer 2.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.dropRight(
                (java.util.List) object,
                DefaultTypeTransformation.intUnbox(args[0])
        );
    }


    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coercion runs first, so intUnbox receives the adapted count argument.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.dropRight(
                (java.util.List) object,
                DefaultTypeTransformation.intUnbox(argumentArray[0])
        );
    }
    
}
