/*
 * Adapts the unexpand overload that takes an int alongside the CharSequence receiver, with the int
 * taken from args[0] through DefaultTypeTransformation.intUnbox.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$1173 extends GeneratedMetaMethod {
    public dgm$1173(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        // intUnbox turns the boxed args[0] into the primitive int the target declares, so an
        // Integer 4 is passed as 4.
        return StringGroovyMethods.unexpand((CharSequence) object, DefaultTypeTransformation.intUnbox(args[0]));
    }

    public final Object doMethodInvoke(Object object, Object[] args) {
        args = coerceArgumentsToClasses(args);
        return StringGroovyMethods.unexpand((CharSequence) object, DefaultTypeTransformation.intUnbox(args[0]));
    }
}
