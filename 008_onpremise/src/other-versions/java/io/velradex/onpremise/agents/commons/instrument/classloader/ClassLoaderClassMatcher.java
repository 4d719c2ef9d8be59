/*
 * Decides whether a class should be woven: a name is rejected if it matches the excluded wildcard
 * patterns or equals one of the predefined class loader names, and accepted otherwise.
 */
package io.velradex.onpremise.agents.commons.instrument.classloader;

import io.velradex.onpremise.agents.commons.filefilters.WildcardPattern;
import io.velradex.onpremise.agents.commons.instrument.visitors.ClassVisitorHelper;

public class ClassLoaderClassMatcher
{
    public static final String[] PREDEFINED_CLASS_LOADERS = {
            "java/lang/ClassLoader",
            "java/security/SecureClassLoader",
            "java/net/URLClassLoader",
            "java/net/URLClassLoader/FactoryURLClassLoader"
    };

    /**
     * Not final, but it is read only when each matcher builds its excludesFilter, so a later
     * reassignment affects only matchers created afterwards.
     */
    public static String EXCLUDED_PACKAGES =
            "sun.reflect*, com.sun*, com.sun.proxy*, javax.management*, java.lang*, java.net*, " +
                    "org.apache.maven.surefire.*, net.bytebuddy.*, org.springframework.*, " +
                    "*FastClassByGuice*, *ByCGLIB*, *WithCGLIB*, *EnhancerBySpringCGLIB*, *FastClassBySpringCGLIB*, *MockitoMock*";

    private WildcardPattern excludesFilter = new WildcardPattern(EXCLUDED_PACKAGES);

    public boolean shouldWeave(String className)
    {
        if (excludesFilter.matches(className))
        {
            return false;
        }

        // The predefined names use slash separators, so the dotted name is converted first; for
        // example java.net.URLClassLoader becomes java/net/URLClassLoader and matches.
        if (isPredefinedClassLoader(ClassVisitorHelper.dotToSlash(className)))
        {
            return false;
        }
        return true;
    }

    private boolean isPredefinedClassLoader(String className)
    {
        for (String cl : ClassLoaderClassMatcher.PREDEFINED_CLASS_LOADERS)
        {
            if (className.equals(cl))
                return true;
        }
        return false;
    }
}
