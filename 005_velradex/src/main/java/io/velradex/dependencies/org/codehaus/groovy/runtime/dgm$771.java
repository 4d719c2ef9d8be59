/*
 * Adapts DateGroovyMethods.clearTime for a java.sql.Date receiver into a meta method. The receiver
 * is the only value passed on.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.sql.Date;

public class dgm$771 extends GeneratedMetaMethod {

    public dgm$771(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * The receiver is cast to java.sql.Date, so a plain java.util.Date receiver fails the cast.
     */
    public Object invoke(Object object, Object[] arguments) {
        return DateGroovyMethods.clearTime((java.sql.Date) object);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The coerced array is not used because clearTime takes only the receiver.
        coerceArgumentsToClasses(argumentArray);
        return DateGroovyMethods.clearTime((java.sql.Date) object);
    }

}
