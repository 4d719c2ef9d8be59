/*
 * Logs, at info level, each class annotation of a test class whose class name equals the one held
 * by TestAnnotation.JUNIT4_IGNORE or by JUNIT5_DISABLED.
 */
package io.velradex.onpremise.agents.tia.instrumentation;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.types.AnnotationInfo;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

/**
 * Logs test classes that are skipped as a whole by an ignore annotation on the class.
 */
public class IgnoreAnnotationLogger {

    private static final Logger LOG = LogFactory.getLogger(IgnoreAnnotationLogger.class);

    /**
     * Only the static method is used, so no instance is made.
     */
    private IgnoreAnnotationLogger() {
    }

    public static void logClassLevelIgnoreAnnotation(ClassSignature classSig) {
        // A class carrying both annotations is logged twice, once for each; a class with neither
        // logs nothing.
        for (AnnotationInfo annotation : classSig.getAnnotations()) {
            if (TestAnnotation.JUNIT4_IGNORE.getClassName().equals(annotation.getClassName())
                    || TestAnnotation.JUNIT5_DISABLED.getClassName().equals(annotation.getClassName())) {
                LOG.info("Test class '{}' is skipped by its annotation '{}'", classSig.getClassName(), annotation.getName());
            }
        }
    }
}
