/*
 * Routes a call on a ListWithDefault receiver with a Range argument to DefaultGroovyMethods.getAt.
 * invoke and doMethodInvoke cast the same way and differ only in argument coercion.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.ListWithDefault;
import io.velradex.dependencies.groovy.lang.Range;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$285 extends GeneratedMetaMethod {
    public dgm$285(String name, CachedClass declaringClass, Class ReturnType, Class[] parameterTypes) {
        super(name, declaringClass, ReturnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.getAt((ListWithDefault) object, (Range) args[0]);
    }

    /**
     * Coerces argumentArray to the parameter classes before casting, so the Range cast sees the
     * coerced value. A receiver that is not a ListWithDefault throws ClassCastException.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt((ListWithDefault) object, (Range) argumentArray[0]);
    }
}
