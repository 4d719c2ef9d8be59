/*
 * Adapts the int-index overload of StringGroovyMethods.getAt on a CharSequence receiver, turning
 * the boxed index argument into a primitive int before the call.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$1081 extends GeneratedMetaMethod {
    public dgm$1081(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        // intUnbox converts the Object argument to the primitive int the target expects; for
        // example, passing Integer 2 hands getAt the int 2.
        return StringGroovyMethods.getAt((CharSequence) object, DefaultTypeTransformation.intUnbox(args[0]));
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        // The coerced value, not the raw argument, is the one unboxed.
        return StringGroovyMethods.getAt((CharSequence) object, DefaultTypeTransformation.intUnbox(argumentArray[0]));
    }
}
