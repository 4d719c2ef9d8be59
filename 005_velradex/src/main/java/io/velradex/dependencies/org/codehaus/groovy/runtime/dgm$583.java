/*
 * Adapts subMap on a Map receiver whose keys arrive as an Object[]. The array cast selects this
 * overload over the Collection one in dgm$584.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Map;

public class dgm$583 extends GeneratedMetaMethod {

    public dgm$583(final String name, final CachedClass declaringClass, final Class returnType, final 
Class[] parameters) {
        super (name, declaringClass, returnType, parameters);
    }

    @Override
    public Object invoke(final Object object, final Object[] arguments) {
        // arguments[0] must be an array of references. A List of keys, or a primitive array, fails
        // the Object[] cast with ClassCastException.
        return DefaultGroovyMethods.subMap((Map) object, (Object[]) arguments[0]);
    }

    @Override
    public final Object doMethodInvoke(final Object object, Object[] arguments){
        // The coerced array is kept so that the cast reads the converted key array.
        arguments = coerceArgumentsToClasses(arguments);
        return DefaultGroovyMethods.subMap((Map) object, (Object[]) arguments[0]);
    }

}
