/*
 * Routes a call on a List receiver with a Range argument to DefaultGroovyMethods.getAt, whose
 * result both entry points return unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Range;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.List;

public class dgm$289 extends GeneratedMetaMethod {
    public dgm$289(String name, CachedClass declaringClass, Class ReturnType, Class[] parameterTypes) {
        super(name, declaringClass, ReturnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.getAt((List) object, (Range) args[0]);
    }

    /**
     * Coercion comes first. A null element passes the Range cast as null and reaches getAt as
     * null.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.getAt((List) object, (Range) argumentArray[0]);
    }
}
