/*
 * Supplies newWriter with a boolean argument on a File receiver. It forwards to
 * ResourceGroovyMethods.newWriter(File, boolean) after turning the Object argument into a
 * primitive via DefaultTypeTransformation.booleanUnbox, and failures leave through sneakyThrow.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.io.File;

public class dgm$990 extends GeneratedMetaMethod {

    public dgm$990(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Converts args[0] with booleanUnbox rather than a cast, because the target parameter is a
     * primitive boolean, not an object.
     */
    @SuppressWarnings("unused")
    @Override
    public Object invoke(Object object, Object[] args) {
        try {
            return ResourceGroovyMethods.newWriter((File)object, DefaultTypeTransformation.booleanUnbox(args[0]));
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    /**
     * The coerced array replaces argumentArray first, so booleanUnbox sees the coerced element 0.
     */
    @Override
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            argumentArray = this.coerceArgumentsToClasses(argumentArray);
            return ResourceGroovyMethods.newWriter((File)object, DefaultTypeTransformation.booleanUnbox(argumentArray[0]));
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Throws the caught Throwable itself, unwrapped, so callers of either entry point see the
     * original exception type.
     */
    @SuppressWarnings({"unchecked", "TypeParameterHidesVisibleType"})
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable ex) throws T {
        throw (T)ex;
    }
}
