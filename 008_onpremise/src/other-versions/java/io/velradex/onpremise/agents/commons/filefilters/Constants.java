/*
 * Holds comma-separated wildcard pattern lists for classes to exclude and files to include, plus
 * the extension used for backup copies.
 */
package io.velradex.onpremise.agents.commons.filefilters;

public class Constants
{

    /**
     * Every pattern here is wrapped in asterisks, so it matches its fragment anywhere in a class
     * name.
     */
    public final static String DEFAULT_EXCLUDES = "*FastClassByGuice*, *ByCGLIB*, *WithCGLIB*, *EnhancerBySpringCGLIB*, *FastClassBySpringCGLIB*, *MockitoMock*";
    public final static String ADDITIONAL_EXCLUDES = "java.*, javax.*, net.java.*, scala.*, io.netty.*, sun.*, com.sun.*, " +
            "net.bytebuddy.*, org.objectweb.asm*, org.junit*, org.testng*, org.apache*, " +
            "org.eclipse.*, *javassist*, *powermock*, io.velradex*";
    public static final String DEFAULT_FILES_BACKUP_EXTENSION = "slbak";
    public static final String DEFAULT_FILES_INCLUDED = "*.jar,*.war,*.ear,*.class";
    /**
     * Shares its prefix with the "io.velradex*" pattern in ADDITIONAL_EXCLUDES.
     */
    public static final String VELRADEX_CLASS_PREFIX = "io.velradex";
}
