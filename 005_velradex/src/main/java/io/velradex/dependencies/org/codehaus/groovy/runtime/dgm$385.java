/*
 * Adapts DefaultGroovyMethods.leftShift for a Collection receiver and one value, so the runtime
 * can call it through the meta-method interface.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;

public class dgm$385 extends GeneratedMetaMethod {

    public dgm$385(String name, CachedClass declaringClass, Class returnType, Class[] parameters ) {
        super(name,declaringClass,returnType,parameters);
    }

    /**
     * The (Object) cast makes Java bind the Collection, Object overload at compile time; args[0]
     * is passed as is.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.leftShift((Collection)object, (Object) args[0]);
    }

    public final Object doMethodInvoke(Object object,Object[] args){
        // Coercion must run before the call so the argument matches the declared parameter types.
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.leftShift((Collection)object, (Object) args[0]);
    }

}
