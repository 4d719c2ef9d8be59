/*
 * Exposes Groovy truth for a java.util.Map: the receiver is cast to Map,
 * DefaultGroovyMethods.asBoolean yields a primitive boolean, and DefaultTypeTransformation.box
 * wraps it as an Object.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.Map;

public class dgm$33 extends GeneratedMetaMethod {
    public dgm$33(String name, CachedClass declaringClass, Class klass, Class[] pt) {
        super(name, declaringClass, klass, pt);
    }

    /**
     * Boxing is needed because invoke must return an Object while asBoolean returns a primitive
     * boolean.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultTypeTransformation.box(DefaultGroovyMethods.asBoolean(((Map)object)));
    }

    public final Object doMethodInvoke(Object object, Object[] argsArray) {
        argsArray = coerceArgumentsToClasses(argsArray);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.asBoolean(((Map)object)));
    }
}
