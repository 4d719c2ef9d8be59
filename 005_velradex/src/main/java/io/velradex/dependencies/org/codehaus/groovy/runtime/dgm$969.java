package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.File;

public class dgm$969 extends GeneratedMetaMethod {
   public dgm$969(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
      super(name, declaringClass, returnType, parameterTypes);
   }

   public Object invoke(Object object, Object[] args) {
      try {
         // Any Throwable, including a ClassCastException from either cast, leaves through
         // sneakyThrow without being wrapped.
         return ResourceGroovyMethods.leftShift((File)object, (byte[])args[0]);
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   public final Object doMethodInvoke(Object object, Object[] argumentArray) {
      try {
         argumentArray = this.coerceArgumentsToClasses(argumentArray);
         return ResourceGroovyMethods.leftShift((File)object, (byte[])argumentArray[0]);
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   /**
    * The erased cast means the caught object itself is thrown.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
      throw (T) e;
   }
}
