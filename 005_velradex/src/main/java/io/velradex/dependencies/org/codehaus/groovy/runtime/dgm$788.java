/*
 * Exposes DateGroovyMethods.minus for a java.sql.Date receiver and an int amount as a meta method,
 * and returns the result of minus as it is, with no boxing step.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.sql.Date;

public class dgm$788 extends GeneratedMetaMethod {

    public dgm$788(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] arguments) {
        // intUnbox turns the boxed first argument into the primitive int that this minus overload
        // takes. A receiver that is not a java.sql.Date fails the cast with ClassCastException.
        return DateGroovyMethods.minus((java.sql.Date) object, DefaultTypeTransformation.intUnbox(arguments[0]));
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        return DateGroovyMethods.minus((java.sql.Date) object, DefaultTypeTransformation.intUnbox(coerceArgumentsToClasses(argumentArray)[0]));
    }

}
