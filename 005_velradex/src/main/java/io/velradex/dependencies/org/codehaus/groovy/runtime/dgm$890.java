/*
 * Dispatches consumeProcessOutput(Process, OutputStream, OutputStream), passing args[0] and
 * args[1] as the two streams in the order given. The target returns nothing, so both entry points
 * return null.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.OutputStream;

public class dgm$890 extends GeneratedMetaMethod {
    public dgm$890(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Arguments are evaluated before the call, so a missing second stream throws
     * ArrayIndexOutOfBoundsException before any stream is touched.
     */
    public Object invoke(Object object, Object[] args) {
        ProcessGroovyMethods.consumeProcessOutput((Process) object,
   (OutputStream) args[0]
,
   (OutputStream) args[1]);
        // Nothing to return from the target, so null stands as the result.
        return null;
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coercion runs first so both OutputStream casts see converted values.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        ProcessGroovyMethods.consumeProcessOutput((Process) object,
   (OutputStream) argumentArray[0]
,
   (OutputStream) argumentArray[1]
        );
        return null;
    }
}
