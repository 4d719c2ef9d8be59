/*
 * Exposes the expand overload that takes an int, for a CharSequence receiver, and unboxes the
 * first argument with DefaultTypeTransformation.intUnbox.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$1069 extends GeneratedMetaMethod {

    public dgm$1069(java.lang.String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // The argument array holds objects while expand wants an int, so intUnbox converts it. For
        // example, an Integer 4 in args[0] reaches expand as 4.
        return StringGroovyMethods.expand((CharSequence)object, DefaultTypeTransformation.intUnbox(args[0]));
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return StringGroovyMethods.expand((CharSequence)object, DefaultTypeTransformation.intUnbox(argumentArray[0]));
    }
}
