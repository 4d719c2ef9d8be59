/*
 * Wraps ResourceGroovyMethods.toURL so that a String receiver can be called through the meta
 * method API. Both entry points rethrow any failure, checked or not, unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$1014 extends GeneratedMetaMethod {

   public dgm$1014(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
      super(name, declaringClass, returnType, parameterTypes);
   }

   @Override
   public Object invoke(Object object, Object[] arguments) {
      try {
         return ResourceGroovyMethods.toURL((String) object);
      } catch (Throwable e) {
         throw rethrowUnchecked(e);
      }
   }

   @Override
   public final Object doMethodInvoke(Object object, Object[] argument) {
      try {
         coerceArgumentsToClasses(argument);
         return ResourceGroovyMethods.toURL((String) object);
      } catch (Throwable e) {
         throw rethrowUnchecked(e);
      }
   }

   /**
    * T is inferred as RuntimeException where this is called, so no throws clause is needed. The
    * erased cast rethrows the original object, and the return type lets callers write throw.
    */
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable e) throws T {
      throw (T) e;
   }
}
