/*
 * Meta method converting a CharSequence receiver to a URL through ResourceGroovyMethods.toURL; the
 * call arguments are ignored, and any failure is rethrown without wrapping.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$1013 extends GeneratedMetaMethod {

   public dgm$1013(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
      super(name, declaringClass, returnType, parameterTypes);
   }

   @Override
   public Object invoke(Object object, Object[] arguments) {
      try {
         // The receiver must be a CharSequence, or the cast throws ClassCastException before toURL
         // runs.
         return ResourceGroovyMethods.toURL((CharSequence) object);
      } catch (Throwable e) {
         throw rethrowUnchecked(e);
      }
   }

   @Override
   public final Object doMethodInvoke(Object object, Object[] argument) {
      try {
         // The coerced arguments are discarded, since toURL takes only the receiver.
         coerceArgumentsToClasses(argument);
         return ResourceGroovyMethods.toURL((CharSequence) object);
      } catch (Throwable e) {
         throw rethrowUnchecked(e);
      }
   }

   /**
    * The unchecked cast to the inferred RuntimeException type lets a checked exception from toURL
    * escape without being declared or wrapped.
    */
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable e) throws T {
      throw (T) e;
   }
}
