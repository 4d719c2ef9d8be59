/*
 * Exposes toSpreadMap for a List receiver as a meta-method. Both entry points cast the receiver to
 * List and return the result of DefaultGroovyMethods.toSpreadMap.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.List;

public class dgm$697 extends GeneratedMetaMethod {
    public dgm$697(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {return DefaultGroovyMethods.toSpreadMap((List) object);}

    /**
     * The List cast selects the List overload of toSpreadMap. A Set or other non-List collection
     * fails the cast.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toSpreadMap((List) object);
    }
}
