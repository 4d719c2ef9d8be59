/*
 * Uses the same isCase wrapper shape as for CharSequence, but the receiver must be a
 * java.util.regex.Pattern, which selects the Pattern overload of StringGroovyMethods.isCase at
 * compile time.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.regex.Pattern;

public class dgm$1099 extends GeneratedMetaMethod {
    public dgm$1099(String name, CachedClass declaringClass, Class returnType, Class[] paramClasses) {
        super(name, declaringClass, returnType, paramClasses);
    }

    public Object invoke(Object object, Object[] arguments) {
        Pattern caseValue = (Pattern) object;
        // The argument stays typed as Object, so any value reaches the helper; only the receiver
        // is cast.
        boolean ret = StringGroovyMethods.isCase(caseValue, arguments[0]);
        Object retValue = DefaultTypeTransformation.box (ret);
        return retValue;
        

    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // If coercion throws, it does so before the receiver cast is reached.
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        Pattern caseValue = (Pattern) object;
        boolean ret = StringGroovyMethods.isCase(caseValue, arguments[0]);
        Object retValue = DefaultTypeTransformation.box (ret);
        return retValue;
        
    }
}
