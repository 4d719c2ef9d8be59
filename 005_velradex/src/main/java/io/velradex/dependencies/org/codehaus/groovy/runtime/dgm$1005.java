/*
 * Meta method calling ResourceGroovyMethods.splitEachLine on a URL receiver with a String and a
 * Closure and returning its result; failures are rethrown as thrown.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.net.URL;

public class dgm$1005 extends GeneratedMetaMethod {

   public dgm$1005(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
      super(name, declaringClass, returnType, parameterTypes);
   }

   @Override
   public Object invoke(Object object, Object[] arguments) {
      try {
         // The receiver must be a java.net.URL; a File receiver fails this cast.
         return ResourceGroovyMethods.splitEachLine((URL) object, (String) arguments[0], (Closure) arguments[1]);
      } catch (Throwable e) {
         throw rethrowUnchecked(e);
      }
   }

   @Override
   public final Object doMethodInvoke(Object object, Object[] argument) {
      try {
         // The coerced array supplies both casts, with the String at index 0 and the Closure at
         // index 1.
         Object[] coercedArgs = coerceArgumentsToClasses(argument);
         return ResourceGroovyMethods.splitEachLine((URL) object, (String) coercedArgs[0], (Closure) coercedArgs[1]);
      } catch (Throwable e) {
         throw rethrowUnchecked(e);
      }
   }

   /**
    * The original throwable, checked or not, is thrown as is, because the cast to the inferred
    * type parameter is not checked at run time.
    */
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable e) throws T {
      throw (T) e;
   }
}
