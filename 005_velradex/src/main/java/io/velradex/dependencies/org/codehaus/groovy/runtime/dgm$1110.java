/*
 * Wraps StringGroovyMethods.matches for a CharSequence receiver tested against a Pattern argument,
 * boxing the boolean result into an Object.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.regex.Pattern;

public class dgm$1110 extends GeneratedMetaMethod {
    public dgm$1110(String name, CachedClass declaringClass, Class returnType, Class[] paramClasses) {
        super(name, declaringClass, returnType, paramClasses);
    }

    public Object invoke(Object object, Object[] arguments) {
        CharSequence string = (CharSequence) object;
        // Both casts must hold. A receiver that is not a CharSequence throws ClassCastException,
        // and so does a first argument that is not a Pattern, such as a plain String regex.
        boolean ret = StringGroovyMethods.matches(string, (Pattern) arguments[0]);
        Object retValue = DefaultTypeTransformation.box (ret);
        return retValue;
        

    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The coerced array feeds the Pattern cast below, so coercion runs before the argument
        // type is checked.
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        CharSequence string = (CharSequence) object;
        boolean ret = StringGroovyMethods.matches(string, (Pattern) arguments[0]);
        Object retValue = DefaultTypeTransformation.box (ret);
        return retValue;
        
    }
}
