/*
 * Decides whether a collection of annotations includes any name from a comma-separated exclusion
 * list, with case ignored on both sides. The constructor parses the list once, and matchAny checks
 * each annotation's name against it.
 */
package io.velradex.onpremise.agents.commons;

import io.velradex.onpremise.agents.commons.instrument.types.AnnotationInfo;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

/**
 *
 * A class that utilize the processing the parameter annotationExcluded
 *
 */

public class AnnotationsExcludedFilter {

    private Set<String> excludedAnnotations;

    public AnnotationsExcludedFilter(String annotationsExcludedParameter) {
        if (StringUtils.isNotEmpty(annotationsExcludedParameter)) {
            // Items are trimmed, blank items are dropped and the rest are lower-cased, so " Foo,
            // ,bar " becomes {"foo","bar"}.
            excludedAnnotations = Arrays.stream(annotationsExcludedParameter.split(","))
                    .map(String::trim)
                    .filter(StringUtils::isNotEmpty)
                    .map(String::toLowerCase)
                    .collect(Collectors.toSet());
        }
    }

    public boolean matchAny(Collection<AnnotationInfo> annotations) {
        // The set stays null when the parameter is empty, so nothing ever matches.
        if (excludedAnnotations != null) {
            return annotations.stream()
                    .map(AnnotationInfo::getName)
                    .map(String::toLowerCase)
                    .anyMatch(excludedAnnotations::contains);
        }
        return false;
    }
}
