/*
 * Reports the element count of an Object array as a meta-method. The receiver is cast to Object[]
 * and the primitive result of DefaultGroovyMethods.size is boxed, so both entry points return an
 * Object.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$551 extends GeneratedMetaMethod {

    public dgm$551 (String name, CachedClass declaringClass, final Class theClass, Class[] parameterTypes) {
        super (name, declaringClass, theClass, parameterTypes);
    }

    /**
     * A String[] passes this cast because Java arrays are covariant, but primitive arrays such as
     * int[] are not Object[] and raise ClassCastException; an empty array yields a boxed 0.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultTypeTransformation.box(DefaultGroovyMethods.size((Object [])object));
    }

    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.size((Object [] )object));
    }

}
