/*
 * Dispatches the reverse overload that takes a boolean flag on a List receiver. The single
 * argument is converted to a primitive boolean with booleanUnbox.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$531 extends GeneratedMetaMethod {
    public dgm$531(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        // A receiver that is not a List, such as a Set, fails the cast with ClassCastException
        // before reverse runs.
        return DefaultGroovyMethods.reverse((java.util.List) object, DefaultTypeTransformation.booleanUnbox(arguments[0]));
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        return DefaultGroovyMethods.reverse((java.util.List) object, DefaultTypeTransformation.booleanUnbox(coerceArgumentsToClasses(argumentArray)[0]));
    }
}
