package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$97 extends GeneratedMetaMethod {
   public dgm$97(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
      super(name, declaringClass, returnType, parameterTypes);
   }

   public Object invoke(Object object, Object[] args) {
      return DefaultTypeTransformation.box(DefaultGroovyMethods.compareTo((Number)object, (Number)args[0]));
   }

   public final Object doMethodInvoke(Object object, Object[] argumentArray) {
      // The first argument is coerced through the parameter's CachedClass before the Number cast;
      // there is no try block, so exceptions propagate directly.
      return DefaultTypeTransformation.box(DefaultGroovyMethods.compareTo((Number)object, (Number)this.getParameterTypes()[0].coerceArgument(argumentArray[0])));
   }

   /**
    * A null array is accepted; otherwise only argClasses[0] is checked.
    */
   public boolean isValidMethod(Class[] argClasses) {
      return argClasses == null ? true : this.getParameterTypes()[0].isAssignableFrom(argClasses[0]);
   }
}
