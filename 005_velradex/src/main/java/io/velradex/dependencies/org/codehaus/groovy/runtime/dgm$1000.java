/*
 * Meta method that writes a String argument as the text of a File receiver and returns null; any
 * throwable, checked or not, leaves unwrapped.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.File;

public class dgm$1000 extends GeneratedMetaMethod {

   public dgm$1000(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
      super(name, declaringClass, returnType, parameterTypes);
   }

   @Override
   public Object invoke(Object object, Object[] arguments) {
      try {
         ResourceGroovyMethods.setText((File) object, (String) arguments[0]);
         // setText returns nothing, so the meta method yields null.
         return null;
      } catch (Throwable e) {
         // rethrowUnchecked never returns; the outer throw only lets the compiler see that this
         // path ends.
         throw rethrowUnchecked(e);
      }
   }

   @Override
   public final Object doMethodInvoke(Object object, Object[] argument) {
      try {
         Object[] coercedArgs = coerceArgumentsToClasses(argument);
         ResourceGroovyMethods.setText((File) object, (String) coercedArgs[0]);
         return null;
      } catch (Throwable e) {
         throw rethrowUnchecked(e);
      }
   }

   /**
    * T is inferred as RuntimeException at each call and the cast to T is unchecked, so the
    * original throwable is thrown unchanged without being declared.
    */
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable e) throws T {
      throw (T) e;
   }
}
