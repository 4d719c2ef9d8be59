/*
 * Meta method calling ResourceGroovyMethods.splitEachLine on a File receiver with a Pattern, a
 * String and a Closure, returning its result and letting any failure out unwrapped.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.File;

public class dgm$1008 extends GeneratedMetaMethod {

   public dgm$1008(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
      super(name, declaringClass, returnType, parameterTypes);
   }

   @Override
   public Object invoke(Object object, Object[] arguments) {
      try {
         // Index 0 must be a java.util.regex.Pattern, index 1 a String and index 2 a Closure; a
         // wrong type fails the matching cast.
         return ResourceGroovyMethods.splitEachLine((File) object, (java.util.regex.Pattern) arguments[0], (String) arguments[1], (Closure) arguments[2]);
      } catch (Throwable e) {
         throw rethrowUnchecked(e);
      }
   }

   @Override
   public final Object doMethodInvoke(Object object, Object[] argument) {
      try {
         // Coercion comes before the casts, so each cast reads the coerced value at the same index
         // as in invoke.
         Object[] coercedArgs = coerceArgumentsToClasses(argument);
         return ResourceGroovyMethods.splitEachLine((File) object, (java.util.regex.Pattern) coercedArgs[0], (String) coercedArgs[1], (Closure) coercedArgs[2]);
      } catch (Throwable e) {
         throw rethrowUnchecked(e);
      }
   }

   /**
    * The helper never returns normally; the inferred RuntimeException type lets checked exceptions
    * leave without a throws clause.
    */
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable e) throws T {
      throw (T) e;
   }
}
