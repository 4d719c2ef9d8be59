/*
 * Provides the same drop operation bound to a GString receiver. The GString cast makes the
 * compiler pick the GString overload of StringGroovyMethods.drop rather than the CharSequence one.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.GString;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$1058 extends GeneratedMetaMethod {

    public dgm$1058(java.lang.String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return StringGroovyMethods.drop((GString)object, DefaultTypeTransformation.intUnbox(args[0]));
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        // Coercion runs before intUnbox so that the unboxing reads the coerced array. A receiver
        // that is not a GString fails the cast with ClassCastException.
        return StringGroovyMethods.drop((GString)object, DefaultTypeTransformation.intUnbox(argumentArray[0]));
    }
}
