package io.velradex.onpremise.agents.commons.instrument.utils;

import io.velradex.onpremise.agents.commons.instrument.types.AnnotationInfo;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;

/**
 * Questions about a class signature.
 */
public class ClassSignatureHelper {

    /**
     * True when the class carries an annotation of this simple name, e.g. "Generated" for any
     * Generated annotation.
     */
    public static boolean hasClassAnnotation(ClassSignature classSignature, String annotationName) {
        for (AnnotationInfo annotation : classSignature.getAnnotations()) {
            // Only the simple name is compared, so same-named annotations from different packages
            // all match; a null name throws.
            if (annotationName.equals(annotation.getName())) {
                return true;
            }
        }
        return false;
    }
}
