/*
 * Forwards newWriter with a String and a boolean argument on a File receiver to
 * ResourceGroovyMethods.newWriter(File, String, boolean), converting the second argument with
 * booleanUnbox. Both entry points rethrow failures unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.io.File;

public class dgm$992 extends GeneratedMetaMethod {

    public dgm$992(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Argument order matters: args[0] becomes the String and args[1] the boolean. Swapping them
     * fails the String cast, and fewer than two elements raises ArrayIndexOutOfBoundsException.
     */
    @SuppressWarnings("unused")
    @Override
    public Object invoke(Object object, Object[] args) {
        try {
            return ResourceGroovyMethods.newWriter((File)object, (String)args[0], DefaultTypeTransformation.booleanUnbox(args[1]));
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    /**
     * Both elements are taken from the array returned by coerceArgumentsToClasses, so the String
     * cast and booleanUnbox act on coerced values.
     */
    @Override
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            argumentArray = this.coerceArgumentsToClasses(argumentArray);
            return ResourceGroovyMethods.newWriter((File)object, (String)argumentArray[0], DefaultTypeTransformation.booleanUnbox(argumentArray[1]));
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @SuppressWarnings({"unchecked", "TypeParameterHidesVisibleType"})
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable ex) throws T {
        throw (T)ex;
    }
}
