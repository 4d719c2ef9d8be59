/*
 * Meta method calling ResourceGroovyMethods.splitEachLine on a File receiver with a Pattern and a
 * Closure and returning its result; it differs from the String overload only in the type of the
 * first argument.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.File;

public class dgm$1004 extends GeneratedMetaMethod {

   public dgm$1004(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
      super(name, declaringClass, returnType, parameterTypes);
   }

   @Override
   public Object invoke(Object object, Object[] arguments) {
      try {
         // A String at index 0 is not accepted here; it must already be a java.util.regex.Pattern
         // or the cast fails.
         return ResourceGroovyMethods.splitEachLine((File) object, (java.util.regex.Pattern) arguments[0], (Closure) arguments[1]);
      } catch (Throwable e) {
         throw rethrowUnchecked(e);
      }
   }

   @Override
   public final Object doMethodInvoke(Object object, Object[] argument) {
      try {
         // Coercion happens before the casts, so the Pattern is taken from the coerced array.
         Object[] coercedArgs = coerceArgumentsToClasses(argument);
         return ResourceGroovyMethods.splitEachLine((File) object, (java.util.regex.Pattern) coercedArgs[0], (Closure) coercedArgs[1]);
      } catch (Throwable e) {
         throw rethrowUnchecked(e);
      }
   }

   /**
    * The helper always throws; its RuntimeException return type only lets callers write throw in
    * front of the call.
    */
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable e) throws T {
      throw (T) e;
   }
}
