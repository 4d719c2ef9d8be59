/*
 * Adapts the three-part DefaultGroovyMethods.plus overload: a List receiver, a boxed int argument
 * and a List argument.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.List;

public class dgm$474
        extends GeneratedMetaMethod {
    public dgm$474(String name, CachedClass declaringClass, Class returnType, Class parameters[]) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * intUnbox turns the boxed first argument into a primitive int, for example an Integer 2
     * becomes 2, which fills plus's int parameter; args[1] must be a List.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.plus((List) object, DefaultTypeTransformation.intUnbox(args[0]), (List) args[1]);
    }

    /**
     * Coercion must come first so that arguments[0] is a number intUnbox accepts and arguments[1]
     * is a List.
     */
    public final Object doMethodInvoke(Object object, Object[] arguments) {
        arguments = coerceArgumentsToClasses(arguments);
        return DefaultGroovyMethods.plus((List) object, DefaultTypeTransformation.intUnbox(arguments[0]), (List) arguments[1]);
    }
}
