/*
 * Adapts DateGroovyMethods.clearTime for a Calendar receiver into a meta method. No argument
 * reaches the static call.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Calendar;

public class dgm$772 extends GeneratedMetaMethod {

    public dgm$772(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * Any arguments are ignored; only the Calendar receiver is passed.
     */
    public Object invoke(Object object, Object[] arguments) {
        return DateGroovyMethods.clearTime((Calendar) object);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coercion still runs, but its result is not used because the target takes no argument.
        coerceArgumentsToClasses(argumentArray);
        return DateGroovyMethods.clearTime((Calendar) object);
    }

}
