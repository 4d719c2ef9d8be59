/*
 * Adapts StringGroovyMethods.unexpandLine for a CharSequence receiver and an int argument to the
 * meta method interface.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$1174 extends GeneratedMetaMethod {
    public dgm$1174(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        // args[0] arrives boxed and intUnbox unboxes it to match the primitive int parameter, so
        // an Integer 8 is passed as 8.
        return StringGroovyMethods.unexpandLine((CharSequence) object, DefaultTypeTransformation.intUnbox(args[0]));
    }

    public final Object doMethodInvoke(Object object, Object[] args) {
        // Keeping the coerced array matters here because intUnbox then reads the converted
        // args[0], not the caller's original.
        args = coerceArgumentsToClasses(args);
        return StringGroovyMethods.unexpandLine((CharSequence) object, DefaultTypeTransformation.intUnbox(args[0]));
    }
}
