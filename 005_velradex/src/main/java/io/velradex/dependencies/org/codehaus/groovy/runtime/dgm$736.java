/*
 * Calls unique on a Collection receiver with a boolean flag and a Comparator. The flag is unboxed
 * from the first argument, and the Comparator cast on the second argument selects this overload.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.Collection;
import java.util.Comparator;

public class dgm$736 extends GeneratedMetaMethod {
    public dgm$736(String name, CachedClass klass, Class returnType, Class[] parameterTypes) {
        super(name, klass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // Needs two arguments, the flag first and then the Comparator. Swapping them throws
        // ClassCastException, and a shorter array throws ArrayIndexOutOfBoundsException.
        return DefaultGroovyMethods.unique((Collection) object, DefaultTypeTransformation.booleanUnbox(args[0]), (Comparator) args[1]);
    }

    public final Object doMethodInvoke(Object object, Object[] argsArray) {
        // Both arguments come from the coerced array rather than from argsArray.
        Object[] args = coerceArgumentsToClasses(argsArray);
        return DefaultGroovyMethods.unique(
                (Collection) object, DefaultTypeTransformation.booleanUnbox(args[0]), (Comparator) args[1]);
    }
}
