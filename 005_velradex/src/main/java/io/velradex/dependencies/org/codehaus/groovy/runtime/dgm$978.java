package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.File;

public class dgm$978 extends GeneratedMetaMethod {
   public dgm$978(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
      super(name, declaringClass, returnType, parameterTypes);
   }

   public Object invoke(Object object, Object[] args) {
      try {
         return ResourceGroovyMethods.newObjectInputStream((File)object, (ClassLoader)args[0]);
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   public final Object doMethodInvoke(Object object, Object[] argumentArray) {
      try {
         // The ClassLoader cast reads the array that coerceArgumentsToClasses returns; an empty
         // array makes index 0 throw, and that exception is rethrown unchanged.
         argumentArray = this.coerceArgumentsToClasses(argumentArray);
         return ResourceGroovyMethods.newObjectInputStream((File)object, (ClassLoader)argumentArray[0]);
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   /**
    * Checked exceptions from the call pass through without a throws clause because T resolves to
    * RuntimeException.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
      throw (T) e;
   }
}
