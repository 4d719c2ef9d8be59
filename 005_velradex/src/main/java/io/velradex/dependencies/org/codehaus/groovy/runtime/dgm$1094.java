/*
 * Exposes StringGroovyMethods.hasGroup as a generated meta-method on a Matcher receiver: both
 * entry points cast the receiver, call the static helper and box its boolean result into an
 * Object.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.regex.Matcher;

public class dgm$1094 extends GeneratedMetaMethod {
    public dgm$1094(String name, CachedClass declaringClass, Class returnType, Class[] paramClasses) {
        super(name, declaringClass, returnType, paramClasses);
    }

    /**
     * This is the direct call path, and it never reads the arguments array, so any array, even
     * null, is accepted. A receiver that is not a Matcher fails the cast with ClassCastException.
     */
    public Object invoke(Object object, Object[] arguments) {
        Matcher matcher = (Matcher) object;
        boolean ret = StringGroovyMethods.hasGroup(matcher);
        Object retValue = DefaultTypeTransformation.box (ret);
        return retValue;
        

    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        coerceArgumentsToClasses(argumentArray);
        Matcher matcher = (Matcher) object;
        boolean ret = StringGroovyMethods.hasGroup(matcher);
        Object retValue = DefaultTypeTransformation.box (ret);
        return retValue;
        
    }
}
