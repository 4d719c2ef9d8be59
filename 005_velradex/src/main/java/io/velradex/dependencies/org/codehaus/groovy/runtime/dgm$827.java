/*
 * Exposes IOGroovyMethods.filterLine for a Reader receiver and a Closure as a meta method,
 * returning the result of filterLine unchanged. Neither method catches exceptions.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.Reader;

public class dgm$827 extends GeneratedMetaMethod {
    public dgm$827(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name,declaringClass,returnType,parameters);
    }

    public Object invoke(Object object, Object[] args) {
                // A receiver that is not a Reader, such as an InputStream, fails this cast with
                // ClassCastException before filterLine is called.
                return io.velradex.dependencies.org.codehaus.groovy.runtime.IOGroovyMethods.filterLine((Reader)object, (Closure)args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray){
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return io.velradex.dependencies.org.codehaus.groovy.runtime.IOGroovyMethods.filterLine((Reader)object, (Closure)arguments[0]);
    }

}
