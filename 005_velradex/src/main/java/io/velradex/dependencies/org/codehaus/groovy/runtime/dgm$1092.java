/*
 * Wraps StringGroovyMethods.getChars on a CharSequence receiver; the target takes no arguments
 * beyond the receiver.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$1092 extends GeneratedMetaMethod {
    public dgm$1092(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        // args is never read, since getChars uses only the receiver.
        return StringGroovyMethods.getChars((CharSequence) object);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The coerced array is not kept, because no argument is read afterwards.
        coerceArgumentsToClasses(argumentArray);
        return StringGroovyMethods.getChars((CharSequence) object);
    }
}
