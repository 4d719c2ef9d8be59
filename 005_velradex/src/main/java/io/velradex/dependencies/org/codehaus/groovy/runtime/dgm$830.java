/*
 * Forwards a Groovy call on a Reader to IOGroovyMethods.filterLine with a Writer and a Closure
 * taken from the argument array, then returns null in place of a result. Both entry points share
 * the cast order and error path, and doMethodInvoke differs only in coercing the arguments first.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.Reader;
import java.io.Writer;

public class dgm$830 extends GeneratedMetaMethod {
    public dgm$830(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name,declaringClass,returnType,parameters);
    }

    public Object invoke(Object object, Object[] args) {
        try{
                            // A receiver that is not a Reader raises ClassCastException here,
                            // which the catch passes on unchanged.
                            io.velradex.dependencies.org.codehaus.groovy.runtime.IOGroovyMethods.filterLine((Reader)object, (Writer)args[0], (Closure)args[1]);
                return null;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray){
        try {
            Object[] arguments = coerceArgumentsToClasses(argumentArray);
            io.velradex.dependencies.org.codehaus.groovy.runtime.IOGroovyMethods.filterLine((Reader)object, (Writer)arguments[0], (Closure)arguments[1]);
            return null;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * This never returns normally. It is declared to return RuntimeException so that throw
     * sneakyThrow(e) compiles as a terminal statement.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

}
