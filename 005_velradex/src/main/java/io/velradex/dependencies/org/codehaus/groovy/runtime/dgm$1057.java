/*
 * Exposes StringGroovyMethods.drop for a CharSequence receiver, with a count argument that
 * DefaultTypeTransformation.intUnbox turns into a primitive int.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$1057 extends GeneratedMetaMethod {

    public dgm$1057(java.lang.String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // intUnbox is needed because the argument array holds objects while drop takes an int. For
        // example, an Integer 3 in args[0] arrives as the int 3.
        return StringGroovyMethods.drop((CharSequence)object, DefaultTypeTransformation.intUnbox(args[0]));
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return StringGroovyMethods.drop((CharSequence)object, DefaultTypeTransformation.intUnbox(argumentArray[0]));
    }
}
