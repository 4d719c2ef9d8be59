/*
 * Adapts ProcessGroovyMethods.waitForOrKill(Process, long) to GeneratedMetaMethod; the call's own
 * result, if any, is not passed on, so both entry points always return null.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$911 extends GeneratedMetaMethod {
    public dgm$911(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // longUnbox turns the boxed first argument into the primitive long the helper expects, so
        // a Long of 5000 becomes 5000L.
        ProcessGroovyMethods.waitForOrKill((Process)object, DefaultTypeTransformation.longUnbox(args[0]));
        return null;
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        ProcessGroovyMethods.waitForOrKill((Process)object, DefaultTypeTransformation.longUnbox(arguments[0]));
        return null;
    }
}
