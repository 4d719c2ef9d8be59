/*
 * Meta method converting a CharSequence receiver to a URI through ResourceGroovyMethods.toURI;
 * call arguments are ignored and failures are rethrown unwrapped.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$1011 extends GeneratedMetaMethod {

   public dgm$1011(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
      super(name, declaringClass, returnType, parameterTypes);
   }

   @Override
   public Object invoke(Object object, Object[] arguments) {
      try {
         // The CharSequence overload is chosen because the receiver is cast to CharSequence, so a
         // String receiver also takes this path.
         return ResourceGroovyMethods.toURI((CharSequence) object);
      } catch (Throwable e) {
         throw rethrowUnchecked(e);
      }
   }

   @Override
   public final Object doMethodInvoke(Object object, Object[] argument) {
      try {
         // The coerced arguments are discarded, since toURI takes only the receiver.
         coerceArgumentsToClasses(argument);
         return ResourceGroovyMethods.toURI((CharSequence) object);
      } catch (Throwable e) {
         throw rethrowUnchecked(e);
      }
   }

   /**
    * Throwing through the inferred RuntimeException type lets any checked conversion exception
    * leave without a throws clause.
    */
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable e) throws T {
      throw (T) e;
   }
}
