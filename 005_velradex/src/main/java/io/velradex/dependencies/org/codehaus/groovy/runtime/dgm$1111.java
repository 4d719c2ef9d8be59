/*
 * Exposes StringGroovyMethods.matchesPartially on a Matcher receiver through the
 * GeneratedMetaMethod protocol, returning its boolean boxed.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.regex.Matcher;

public class dgm$1111 extends GeneratedMetaMethod {
    public dgm$1111(String name, CachedClass declaringClass, Class returnType, Class[] paramClasses) {
        super(name, declaringClass, returnType, paramClasses);
    }

    public Object invoke(Object object, Object[] arguments) {
        Matcher matcher = (Matcher) object;
        // The caller's Matcher is passed by reference, so any state change the helper makes to it
        // is visible to the caller afterwards.
        boolean ret = StringGroovyMethods.matchesPartially(matcher);
        Object retValue = DefaultTypeTransformation.box (ret);
        return retValue;
        

    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coercion runs first, but its result is not read because the helper takes no argument.
        coerceArgumentsToClasses(argumentArray);
        Matcher matcher = (Matcher) object;
        boolean ret = StringGroovyMethods.matchesPartially(matcher);
        Object retValue = DefaultTypeTransformation.box (ret);
        return retValue;
        
    }
}
