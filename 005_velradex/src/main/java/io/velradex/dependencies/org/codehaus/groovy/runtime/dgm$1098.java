/*
 * Binds StringGroovyMethods.isCase with a CharSequence receiver and one argument of any type,
 * returning the boolean outcome boxed into an Object.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$1098 extends GeneratedMetaMethod {
    public dgm$1098(String name, CachedClass declaringClass, Class returnType, Class[] paramClasses) {
        super(name, declaringClass, returnType, paramClasses);
    }

    public Object invoke(Object object, Object[] arguments) {
        CharSequence caseValue = (CharSequence) object;
        // Reads the first argument uncoerced, so an empty arguments array throws
        // ArrayIndexOutOfBoundsException; any extra elements are ignored.
        boolean ret = StringGroovyMethods.isCase(caseValue, arguments[0]);
        Object retValue = DefaultTypeTransformation.box (ret);
        return retValue;
        

    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Unlike the no-argument wrappers, this one keeps the coerced array, and its first element
        // is the value isCase receives.
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        CharSequence caseValue = (CharSequence) object;
        boolean ret = StringGroovyMethods.isCase(caseValue, arguments[0]);
        Object retValue = DefaultTypeTransformation.box (ret);
        return retValue;
        
    }
}
