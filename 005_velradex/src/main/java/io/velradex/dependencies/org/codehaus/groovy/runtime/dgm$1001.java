/*
 * Meta method calling ResourceGroovyMethods.setText on a File receiver with two String arguments
 * in call order, returning null; every failure is rethrown as is, with no wrapping.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.File;

public class dgm$1001 extends GeneratedMetaMethod {

   public dgm$1001(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
      super(name, declaringClass, returnType, parameterTypes);
   }

   @Override
   public Object invoke(Object object, Object[] arguments) {
      try {
         // Both arguments are cast to String, so a mismatched type fails with ClassCastException
         // before any writing starts.
         ResourceGroovyMethods.setText((File) object, (String) arguments[0], (String) arguments[1]);
         return null;
      } catch (Throwable e) {
         throw rethrowUnchecked(e);
      }
   }

   @Override
   public final Object doMethodInvoke(Object object, Object[] argument) {
      try {
         // The casts read the coerced array at the same positions that invoke reads the raw one.
         Object[] coercedArgs = coerceArgumentsToClasses(argument);
         ResourceGroovyMethods.setText((File) object, (String) coercedArgs[0], (String) coercedArgs[1]);
         return null;
      } catch (Throwable e) {
         throw rethrowUnchecked(e);
      }
   }

   /**
    * Throwing through an inferred RuntimeException type parameter lets checked exceptions from
    * setText pass out of methods whose signatures declare none.
    */
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable e) throws T {
      throw (T) e;
   }
}
