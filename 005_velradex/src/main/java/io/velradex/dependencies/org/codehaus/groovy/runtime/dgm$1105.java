/*
 * Exposes StringGroovyMethods.iterator for a Matcher receiver, returning the Iterator it builds as
 * a plain Object with no conversion.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Iterator;
import java.util.regex.Matcher;

public class dgm$1105 extends GeneratedMetaMethod {
    public dgm$1105(String name, CachedClass declaringClass, Class returnType, Class[] paramClasses) {
        super(name, declaringClass, returnType, paramClasses);
    }

    public Object invoke(Object object, Object[] arguments) {
        Matcher matcher = (Matcher) object;
        // The Matcher reference is passed on as is; no copy is made at this level.
        Iterator ret = StringGroovyMethods.iterator(matcher);
        Object retValue = ret;
        return retValue;
        

    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        coerceArgumentsToClasses(argumentArray);
        // Argument coercion comes first even though only the receiver is used.
        Matcher matcher = (Matcher) object;
        Iterator ret = StringGroovyMethods.iterator(matcher);
        Object retValue = ret;
        return retValue;
        
    }
}
