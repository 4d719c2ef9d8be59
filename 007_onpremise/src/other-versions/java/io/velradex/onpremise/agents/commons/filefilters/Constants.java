package io.velradex.onpremise.agents.commons.filefilters;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class Constants {

    /**
     * Comma-separated glob patterns matched against class names; each entry names a generated
     * proxy or mock class, so the list ends without a trailing comma.
     */
    public static final String DEFAULT_EXCLUDES =
            "*FastClassByGuice*, " +
            "*ByCGLIB*, " +
            "*WithCGLIB*, " +
            "*EnhancerBySpringCGLIB*, " +
            "*FastClassBySpringCGLIB*, " +
            "*MockitoMock*";

    /**
     * Package-prefix globs for platform and library classes; some entries end in "*" without a
     * dot, so "org.apache*" also matches any package that merely starts with that text.
     */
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
            "*powermock*, " +
            "io.velradex*";

    /**
     * Default extension for backup files
     */
    public static final String DEFAULT_FILES_BACKUP_EXTENSION = "slbak";

    /**
     * Default file filter configuration. Files with those extensions will be considered as scanned/instrumented file.
     * Other files will be ignored.
     */
    public static final String DEFAULT_FILES_INCLUDED = "*.jar,*.war,*.ear,*.class";

    /**
     * All classes of VelraDex have this prefix.
     */
    public static final String VELRADEX_CLASS_PREFIX = "io.velradex";

    /**
     * Files/artifacts that should not be scanned.
     */
    public static List<Pattern> ALWAYS_EXCLUDED_FROM_SCAN = Arrays.asList(
            Pattern.compile("^kotlin/.*"),
            Pattern.compile("^kotlinx/.*"),
            Pattern.compile("^org/jetbrains/kotlin/.*"),
            Pattern.compile(".*module-info\\.class")
    );
}
