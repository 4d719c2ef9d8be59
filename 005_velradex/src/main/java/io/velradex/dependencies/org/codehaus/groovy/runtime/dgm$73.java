/*
 * Adapts collectEntries for an array receiver with a Map argument. The receiver is cast to
 * Object[], so a primitive array such as int[] fails the cast.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Map;

public class dgm$73 extends GeneratedMetaMethod {
    public dgm$73(String name, CachedClass klass, Class returnType, Class[] parameterTypes) {
        super(name, klass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // args[0] must be a Map. Any other value throws ClassCastException, and an empty array
        // throws ArrayIndexOutOfBoundsException.
        return DefaultGroovyMethods.collectEntries((Object[]) object, (Map) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argsArray) {
        // The coerced array is read in place of argsArray, so the Map cast sees the converted
        // value.
        Object[] args = coerceArgumentsToClasses(argsArray);
        return
                DefaultGroovyMethods.collectEntries(
                        (Object[]) object, (Map) args[0]);
    }
}
