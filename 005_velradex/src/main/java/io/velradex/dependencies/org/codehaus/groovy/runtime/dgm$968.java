package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.net.URL;
import java.util.Map;

public class dgm$968 extends GeneratedMetaMethod {
   public dgm$968(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
      super(name, declaringClass, returnType, parameterTypes);
   }

   public Object invoke(Object object, Object[] args) {
      try {
         return ResourceGroovyMethods.getText((URL)object, (Map)args[0], (String)args[1]);
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   public final Object doMethodInvoke(Object object, Object[] argumentArray) {
      try {
         // Both casts below read the coerced array; if it has fewer than two entries,
         // argumentArray[1] throws, and that exception is rethrown unchanged.
         argumentArray = this.coerceArgumentsToClasses(argumentArray);
         return ResourceGroovyMethods.getText((URL)object, (Map)argumentArray[0], (String)argumentArray[1]);
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
      throw (T) e;
   }
}
