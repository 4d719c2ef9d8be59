/*
 * Meta method converting a String receiver to a URI through the String overload of
 * ResourceGroovyMethods.toURI; arguments are ignored and failures are rethrown as thrown.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$1012 extends GeneratedMetaMethod {

   public dgm$1012(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
      super(name, declaringClass, returnType, parameterTypes);
   }

   @Override
   public Object invoke(Object object, Object[] arguments) {
      try {
         // The String cast picks the String overload; a non-String CharSequence receiver fails
         // with ClassCastException.
         return ResourceGroovyMethods.toURI((String) object);
      } catch (Throwable e) {
         throw rethrowUnchecked(e);
      }
   }

   @Override
   public final Object doMethodInvoke(Object object, Object[] argument) {
      try {
         // Coercion runs only as a step; toURI reads nothing from its result.
         coerceArgumentsToClasses(argument);
         return ResourceGroovyMethods.toURI((String) object);
      } catch (Throwable e) {
         throw rethrowUnchecked(e);
      }
   }

   /**
    * The unchecked cast to T keeps the throwable unchanged, so callers see the same exception
    * toURI raised.
    */
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable e) throws T {
      throw (T) e;
   }
}
