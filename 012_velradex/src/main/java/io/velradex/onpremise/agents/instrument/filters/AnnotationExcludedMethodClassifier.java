/*
 * Wraps an AnnotationsExcludedFilter built from a configuration string and treats a method
 * signature as matched when that filter matches any of the method's annotations, logging each such
 * exclusion at info level.
 */
package io.velradex.onpremise.agents.instrument.filters;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.AnnotationsExcludedFilter;
import io.velradex.onpremise.agents.commons.instrument.types.MethodSignature;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

public class AnnotationExcludedMethodClassifier implements MethodSignatureFilter {

    private static final Logger LOG = LogFactory.getLogger(AnnotationExcludedMethodClassifier.class);

    private final AnnotationsExcludedFilter annotationsExcludedFilter;

    public AnnotationExcludedMethodClassifier(String methodAnnotationsExcludedConfiguration) {
        annotationsExcludedFilter = new AnnotationsExcludedFilter(methodAnnotationsExcludedConfiguration);
    }

    @Override
    public boolean match(MethodSignature signature) {
        // Only the signature's annotations decide the result; the class and method names are used
        // just for the log message.
        if (annotationsExcludedFilter.matchAny(signature.getAnnotations())) {
            LOG.info("method matched to be excluded by annotation {}.{}", signature.getClassName(), signature.getName());
            return true;
        }
        return false;
    }
}
