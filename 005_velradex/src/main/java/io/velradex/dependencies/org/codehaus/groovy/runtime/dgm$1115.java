/*
 * Exposes StringGroovyMethods.next on a CharSequence receiver, taking no argument and returning
 * the resulting String as an Object.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$1115 extends GeneratedMetaMethod {
    public dgm$1115(String name, CachedClass declaringClass, Class returnType, Class[] paramClasses) {
        super(name, declaringClass, returnType, paramClasses);
    }

    public Object invoke(Object object, Object[] arguments) {
        CharSequence self = (CharSequence) object;
        // The helper takes only the receiver, so the arguments array is ignored, and passing null
        // for it does not fail here.
        String ret = StringGroovyMethods.next(self);
        Object retValue = ret;
        return retValue;
        

    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The value returned by coercion is dropped, since next reads no argument.
        coerceArgumentsToClasses(argumentArray);
        CharSequence self = (CharSequence) object;
        String ret = StringGroovyMethods.next(self);
        Object retValue = ret;
        return retValue;
        
    }
}
