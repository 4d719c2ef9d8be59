/*
 * Holds fixed filter settings for the agent: wildcard patterns of class names to exclude,
 * separated by commas, file-name patterns for files to include or exclude, a backup file
 * extension, the agent's own package prefix, and compiled regexes of class paths that are always
 * excluded from scanning.
 */
package io.velradex.onpremise.agents.commons.filefilters;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class Constants {

    /**
     * Each entry is a glob with * wildcards, and the entries are separated by ", "; they match
     * generated proxy, fast-class and mock class names anywhere in the name.
     */
    public static final String DEFAULT_EXCLUDES =
            "*FastClassByGuice*, " +
            "*ByCGLIB*, " +
            "*WithCGLIB*, " +
            "*EnhancerBySpringCGLIB*, " +
            "*FastClassBySpringCGLIB*, " +
            "*MockitoMock*";

    public static final String ADDITIONAL_EXCLUDES =
            "java.*, " +
            "javax.*, " +
            "net.java.*, " +
            "scala.*, " +
            "io.netty.*, " +
            "sun.*, " +
            "com.sun.*, " +
            "net.bytebuddy.*, " +
            "org.objectweb.asm*, " +
            "org.junit*, " +
            "org.testng*, " +
            "org.apache*, " +
            "org.eclipse.*, " +
            "*javassist*, " +
            "*powermock*";

    public static final String VELRADEX_PACKAGES_EXCLUDES = "io.velradex*";

    public static final String DEFAULT_FILES_BACKUP_EXTENSION= "slbak";
    public static final String DEFAULT_FILES_INCLUDED = "*.jar,*.war,*.ear,*.class";
    public static final String DEFAULT_FILES_EXCLUDED = "*.git*";

    public static final String VELRADEX_CLASS_PREFIX = "io.velradex";

    /**
     * These regexes match slash-separated internal paths such as kotlin/Unit.class, not dotted
     * names. Arrays.asList gives a fixed-size list, so adding or removing patterns at run time
     * throws UnsupportedOperationException.
     */
    public static List<Pattern> ALWAYS_EXCLUDED_FROM_SCAN = Arrays.asList(
            Pattern.compile("^kotlin/.*"),
            Pattern.compile("^kotlinx/.*"),
            Pattern.compile("^org/jetbrains/kotlin/.*"),
            Pattern.compile(".*module-info\\.class"));
}
