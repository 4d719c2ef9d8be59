/*
 * Default package filters made of comma-separated wildcard patterns. BuildSessionManager treats a
 * value equal to these as not set.
 */
package io.velradex.onpremise.agents.commons;

public interface Constants {
    public final static String DEFAULT_EXCLUDES =
        "*FastClassByGuice*, " +
        "*ByCGLIB*, " +
        "*EnhancerByMockitoWithCGLIB*, " +
        "*EnhancerBySpringCGLIB*, " +
        "*FastClassBySpringCGLIB*";

    public final static String DEFAULT_INCLUDES = "*";
    public final static String DEFAULT_FILES_BACKUP_EXTENSION = "slbak";
}
