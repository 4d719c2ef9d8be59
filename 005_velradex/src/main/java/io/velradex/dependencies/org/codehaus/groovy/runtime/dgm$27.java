/*
 * Exposes asBoolean on a Character receiver, turning the primitive result of
 * DefaultGroovyMethods.asBoolean into a Boolean via DefaultTypeTransformation.box. Under Groovy
 * truth the character zero yields false and any other character yields true.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$27 extends GeneratedMetaMethod {
    public dgm$27(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Only the receiver is read, so args may be empty; a receiver that is not a Character throws
     * ClassCastException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultTypeTransformation.box(DefaultGroovyMethods.asBoolean((Character) object));
    }

    /**
     * The coerced argument array is never read afterward; the result depends on the receiver
     * alone, the same as invoke.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.asBoolean((Character) object));
    }
}
