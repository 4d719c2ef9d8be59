/*
 * Meta method passing a File receiver, a String and a Closure to
 * ResourceGroovyMethods.splitEachLine and returning its result; any throwable is rethrown
 * unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.File;

public class dgm$1003 extends GeneratedMetaMethod {

   public dgm$1003(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
      super(name, declaringClass, returnType, parameterTypes);
   }

   @Override
   public Object invoke(Object object, Object[] arguments) {
      try {
         // Index 0 must be a String and index 1 a Closure, or the casts throw ClassCastException.
         return ResourceGroovyMethods.splitEachLine((File) object, (String) arguments[0], (Closure) arguments[1]);
      } catch (Throwable e) {
         throw rethrowUnchecked(e);
      }
   }

   @Override
   public final Object doMethodInvoke(Object object, Object[] argument) {
      try {
         // The casts read the coerced array in the same positions that invoke reads the raw
         // arguments.
         Object[] coercedArgs = coerceArgumentsToClasses(argument);
         return ResourceGroovyMethods.splitEachLine((File) object, (String) coercedArgs[0], (Closure) coercedArgs[1]);
      } catch (Throwable e) {
         throw rethrowUnchecked(e);
      }
   }

   /**
    * The unchecked cast to an inferred RuntimeException lets checked exceptions from splitEachLine
    * escape without being declared or wrapped.
    */
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable e) throws T {
      throw (T) e;
   }
}
