/*
 * Adapts DefaultGroovyMethods.addAll for a Collection receiver and an Object[] argument, returning
 * the result as an object.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.Collection;

public class dgm$4 extends GeneratedMetaMethod {

    public dgm$4(String name, CachedClass declaringClass, Class returnType, Class[] parameters ) {
        super(name,declaringClass,returnType,parameters);
    }

    /**
     * box wraps the primitive result of addAll in its object form, because invoke must return an
     * Object.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultTypeTransformation.box(DefaultGroovyMethods.addAll((Collection)object, (Object[]) args[0]));
    }

    /**
     * Coercion runs first so args[0] arrives as the declared array type before the Object[] cast
     * and the boxing.
     */
    public final Object doMethodInvoke(Object object,Object[] args){
        args = coerceArgumentsToClasses(args);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.addAll((Collection)object, (Object[]) args[0]));
    }

}
