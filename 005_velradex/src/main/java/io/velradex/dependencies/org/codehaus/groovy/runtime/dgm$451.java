/*
 * Exposes numberAwareCompareTo as a meta method that compares a Comparable receiver with one
 * Comparable argument and boxes the int result so it fits the Object return type.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$451 extends GeneratedMetaMethod {

    public dgm$451(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        // A receiver or argument that is not Comparable fails the cast with ClassCastException
        // before any comparison runs.
        return DefaultTypeTransformation.box(DefaultGroovyMethods.numberAwareCompareTo((Comparable) object,(Comparable)  args[0]));
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The coerced array replaces the caller's array before the argument is read.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.numberAwareCompareTo((Comparable) object, (Comparable) argumentArray[0]));
    }
}
