/*
 * Exposes StringGroovyMethods.endsWithAny for a CharSequence receiver. All candidate suffixes
 * arrive as one CharSequence array in the first argument slot, and the result is boxed.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$1067 extends GeneratedMetaMethod {

    public dgm$1067(java.lang.String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // args[0] must itself be a CharSequence[]. A String[] passes the cast because Java arrays
        // are covariant, but a lone String does not.
        return DefaultTypeTransformation.box(StringGroovyMethods.endsWithAny((CharSequence)object, (CharSequence[]) args[0]));
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(StringGroovyMethods.endsWithAny((CharSequence)object, (CharSequence[]) argumentArray[0]));
    }
}
