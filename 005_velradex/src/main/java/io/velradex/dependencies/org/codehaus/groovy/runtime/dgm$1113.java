/*
 * A minus wrapper for a CharSequence receiver and a Pattern argument; the Pattern cast selects the
 * Pattern overload of StringGroovyMethods.minus.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.regex.Pattern;

public class dgm$1113 extends GeneratedMetaMethod {
    public dgm$1113(String name, CachedClass declaringClass, Class returnType, Class[] paramClasses) {
        super(name, declaringClass, returnType, paramClasses);
    }

    public Object invoke(Object object, Object[] arguments) {
        CharSequence left = (CharSequence) object;
        // A first argument that is not a Pattern throws ClassCastException here rather than
        // falling back to the Object overload.
        String ret = StringGroovyMethods.minus(left, (Pattern) arguments[0]);
        Object retValue = ret;
        return retValue;
        

    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The Pattern cast is applied after coercion, so the coerced value is the one that must be
        // a Pattern.
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        CharSequence left = (CharSequence) object;
        String ret = StringGroovyMethods.minus(left, (Pattern) arguments[0]);
        Object retValue = ret;
        return retValue;
        
    }
}
