/*
 * Exposes DateGroovyMethods.minus for a java.util.Date receiver and an int amount as a meta
 * method. The argument is unboxed to int, and the result is returned without boxing.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.Date;

public class dgm$790 extends GeneratedMetaMethod {

    public dgm$790(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] arguments) {
        // A Date subclass such as java.sql.Date also passes this cast, because the receiver only
        // needs to be a java.util.Date; the overload is chosen by the cast type.
        return DateGroovyMethods.minus((java.util.Date) object, DefaultTypeTransformation.intUnbox(arguments[0]));
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        return DateGroovyMethods.minus((java.util.Date) object, DefaultTypeTransformation.intUnbox(coerceArgumentsToClasses(argumentArray)[0]));
    }

}
